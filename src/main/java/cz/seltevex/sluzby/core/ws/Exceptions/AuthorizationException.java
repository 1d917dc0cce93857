/*
 * Signals an authorization failure as a RestError with HTTP status 401 and the given message.
 */
package cz.seltevex.sluzby.core.ws.Exceptions;

import cz.msebera.android.httpclient.HttpStatus;

public class AuthorizationException extends RestError  {

    public AuthorizationException(String message){
        super(message,HttpStatus.SC_UNAUTHORIZED);
    }
}
