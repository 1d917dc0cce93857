/*
 * Three Robolectric tests of the REST client, built on ApiTestBase. The first two call the API at
 * SluzbyRestClient.getApiUrl(). The first test's steps depend on each other through what
 * AccountManager keeps between them: the saved credentials and the token. The third test starts
 * its own JDK HttpServer on a free local port, which answers every path with a 503 HTML page.
 */
package cz.seltevex.sluzby.core.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.core.model.AccountInfo;
import cz.seltevex.sluzby.core.model.dao.LocalitySuggestions;
import cz.seltevex.sluzby.core.utils.AccountManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client's rules that no screen test reaches: a secured call renewing an expired token, the
 * suggestion lists answered from the cache on 304, and an error page's HTTP status.
 */
@RunWith(RobolectricTestRunner.class)
public class SluzbyRestClientTest extends ApiTestBase {

    /**
     * The server at getApiUrl() accepts this account with "jana123" and refuses it with "zmenene",
     * as the asserts below require.
     */
    private static final String JANA = "jana.novakova@example.cz";

    @Test
    public void securedCallRenewsAnExpiredToken() {
        String infoUrl = SluzbyRestClient.getApiUrl() + "account/info";
        Reply<AccountInfo> anonymous = new Reply<>();
        new SluzbyRestClient().getSecuredAsync(infoUrl, anonymous, AccountInfo.class, null);
        assertEquals(401, anonymous.get().getStatusCode());

        // stored credentials, no valid token: the call first fetches and saves one
        AccountManager.saveCredentials(JANA, "jana123");
        // Saving credentials alone leaves no valid token, so the next call has to request one
        // before it can ask for the account info.
        assertFalse(AccountManager.isTokenValid());
        Reply<AccountInfo> info = new Reply<>();
        new SluzbyRestClient().getSecuredAsync(infoUrl, info, AccountInfo.class, null);
        assertEquals("Jana", info.get().getResult().firstName);
        assertTrue(AccountManager.isTokenValid());

        // credentials the server refuses: the callback gets the 401 of the token request
        AccountManager.saveCredentials(JANA, "zmenene");
        // Without this, the token fetched in the step above would still be valid and the call
        // would succeed despite the changed password.
        AccountManager.removeToken();
        Reply<AccountInfo> refused = new Reply<>();
        new SluzbyRestClient().getSecuredAsync(infoUrl, refused, AccountInfo.class, null);
        assertEquals(401, refused.get().getStatusCode());
        // The failed token request yields no parsed AccountInfo, only the status.
        assertNull(refused.response.getResult());
    }

    @Test
    public void localitiesAreAnsweredFromTheCacheOn304() {
        // Both calls go through this one instance, and the 304 comes only after the first call got
        // a 200.
        SluzbyRestClientAsynch client = new SluzbyRestClientAsynch();
        RestResponse<LocalitySuggestions> first = client.getLocalities();
        assertEquals(200, first.getStatusCode());
        int count = first.getResult().suggestions.size();
        assertTrue(count > 0);

        RestResponse<LocalitySuggestions> second = client.getLocalities();
        assertEquals(304, second.getStatusCode());
        assertTrue(second.isValid());
        // A 304 has no body, so a matching size and first title can only come from what the first
        // answer left behind.
        assertEquals(count, second.getResult().suggestions.size());
        assertEquals(first.getResult().suggestions.get(0).getTitle(), second.getResult().suggestions.get(0).getTitle());
        // Categories were not fetched on this client yet, so they still get a full 200.
        assertEquals(200, client.getCategory().getStatusCode());
    }

    @Test
    public void anErrorPageKeepsItsHttpStatus() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() below.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] page = "<html><body>Služba je dočasně nedostupná.</body></html>".getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, because each Czech
            // accented letter takes two bytes.
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        proxy.start();
        RestResponse<AccountInfo> response = new SluzbyRestClient().makeRequestSync("http://127.0.0.1:" + proxy.getAddress().getPort() + "/v2/account/info",
                null, RestClient.RequestType.GET, null, null, AccountInfo.class);
        proxy.stop(0);
        // The status has to come from the HTTP response even though the body is HTML and cannot be
        // read as AccountInfo.
        assertEquals(503, response.getStatusCode());
        assertFalse(response.isValid());
    }
}
