/*
 * A RestError fixed to HTTP 403 (SC_FORBIDDEN), carrying only the caller's message.
 */
package cz.seltevex.sluzby.core.ws.Exceptions;

import cz.msebera.android.httpclient.HttpStatus;

public class NewVersionException extends RestError  {

    public NewVersionException(String message){
        super(message,HttpStatus.SC_FORBIDDEN);
    }
}
