/*
 * Event object that carries a single message string.
 */
package cz.seltevex.sluzby.core.model.eventbus;

public class DeleteAccountEvent {

    String message;

    public DeleteAccountEvent(String message){
        this.message=message;
    }

    public String getMessage(){return this.message;}
}
