package cz.seltevex.sluzby.core.ws.Exceptions;

public class NewVersionException extends RestError  {

    public NewVersionException(String message){
        // Always carries HTTP status 403 Forbidden; only the message varies.
        super(message,403);
    }
}
