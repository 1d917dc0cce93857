/*
 * Unchecked exception pairing a message with an HTTP status code.
 */
package cz.seltevex.sluzby.core.ws.Exceptions;

import java.util.Map;

public class RestError extends RuntimeException {
    public  int statusCode;
    /**
     * The constructor leaves this null.
     */
    public Map<String,String> violations;

    public RestError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

}
