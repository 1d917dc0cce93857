package cz.seltevex.sluzby.core.ws;

/**
 * Values sent with every request.
 */
public class RequestProperty {

    /**
     * The API key, sent as X-Orneo-Api-Key and used in form checksums. Set it with the system
     * property sluzby.api.key; empty by default.
     */
    public static String getApiKey() {
        return System.getProperty("sluzby.api.key", "");
    }
}
