package cz.seltevex.sluzby.core.ws.Exceptions;

public class AuthorizationException extends RestError  {

    public AuthorizationException(String message){
        // Always carries HTTP status 401 Unauthorized; only the message varies.
        super(message,401);
    }
}
