package cz.seltevex.sluzby.core.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.seltevex.sluzby.ApiTestBase;
import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.form.Form;
import cz.seltevex.sluzby.core.form.FormDefinition;
import cz.seltevex.sluzby.core.form.HiddenFormItem;
import cz.seltevex.sluzby.core.model.AccountInfo;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.model.Commission;
import cz.seltevex.sluzby.core.model.DeleteAccountResponse;
import cz.seltevex.sluzby.core.model.FormMessage;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.LocalityResponse;
import cz.seltevex.sluzby.core.model.MessageResponse;
import cz.seltevex.sluzby.core.model.MobileAppConfig;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.SearchResultDetail;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.model.ares.AresData;
import cz.seltevex.sluzby.core.model.dao.LocalitySuggestions;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.ws.Exceptions.AuthorizationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each client method against the stand-in API server, one test per area.
 */
@RunWith(RobolectricTestRunner.class)
public class SluzbyRestClientTest extends ApiTestBase {

    private static final String JANA = "jana.novakova@example.cz";

    private static AccountToken login(String username, String password) {
        AccountManager.saveCredentials(username, password);
        Reply<AccountToken> token = new Reply<>();
        new SluzbyRestClient().getAccountToken(username, password, token);
        AccountManager.saveToken(token.get().getResult());
        return token.response.getResult();
    }

    @Test
    public void configAndToken() {
        Reply<MobileAppConfig> config = new Reply<>();
        new SluzbyRestClient().getAppConfig(config);
        assertEquals("add_firm", config.get().getResult().homePromoApiAction);
        assertEquals(server.url() + "firms/form?types=internetCard", config.response.getResult().homePromoUrl);
        assertTrue(config.started);

        Reply<AccountToken> refused = new Reply<>();
        new SluzbyRestClient().getAccountToken(JANA, "spatne", refused);
        assertEquals(401, refused.get().getStatusCode());
        assertTrue(refused.response.getException() instanceof AuthorizationException);

        Reply<AccountToken> token = new Reply<>();
        new SluzbyRestClient().getAccountToken(JANA, "jana123", token);
        assertEquals(1, token.get().getResult().id);
        assertTrue(token.response.getResult().validity > System.currentTimeMillis() / 1000);
    }

    @Test
    public void securedCallRenewsAnExpiredToken() {
        String infoUrl = SluzbyRestClient.getApiUrl() + "account/info";
        Reply<AccountInfo> anonymous = new Reply<>();
        new SluzbyRestClient().getSecuredAsync(infoUrl, anonymous, AccountInfo.class, null);
        assertEquals(401, anonymous.get().getStatusCode());

        // stored credentials, no valid token: the call first fetches and saves one
        AccountManager.saveCredentials(JANA, "jana123");
        assertFalse(AccountManager.isTokenValid());
        Reply<AccountInfo> info = new Reply<>();
        new SluzbyRestClient().getSecuredAsync(infoUrl, info, AccountInfo.class, null);
        assertEquals("Jana", info.get().getResult().firstName);
        assertTrue(AccountManager.isTokenValid());

        // credentials the server refuses: the callback gets the 401 of the token request
        AccountManager.saveCredentials(JANA, "zmenene");
        AccountManager.removeToken();
        Reply<AccountInfo> refused = new Reply<>();
        new SluzbyRestClient().getSecuredAsync(infoUrl, refused, AccountInfo.class, null);
        assertEquals(401, refused.get().getStatusCode());
        assertNull(refused.response.getResult());
    }

    @Test
    public void firmsFavouritesAndDescriptionOfALoggedInUser() throws Exception {
        login(JANA, "jana123");
        SluzbyRestClientAsynch client = new SluzbyRestClientAsynch();

        Reply<SimpleFirm.FirmList> firms = new Reply<>();
        client.getSecuredAsync(SluzbyRestClient.getApiUrl() + "account/firms", firms, SimpleFirm.FirmList.class, null);
        SimpleFirm own = firms.get().getResult().firms.get(0);
        assertEquals(server.url() + "firms/" + own.id + "/menu", own.url);

        Reply<Void> description = new Reply<>();
        StringEntity entity = new StringEntity("{\"value\":\"<p>Nově</p>\"}", "UTF-8");
        entity.setContentType("application/json");
        client.putSecuredAsync(server.url() + "firms/" + own.id + "/description", description, Void.class, entity);
        assertEquals(204, description.get().getStatusCode());
        assertTrue(description.response.isValid());

        Reply<SimpleFirm.FirmList> favourites = new Reply<>();
        client.getFavoriteFirms(favourites);
        int first = favourites.get().getResult().firms.get(0).id;
        int count = favourites.response.getResult().firms.size();
        Reply<Void> removed = new Reply<>();
        client.deleteFavoriteFirm(first, removed);
        assertNull(removed.get().getException());
        Reply<Void> again = new Reply<>();
        client.deleteFavoriteFirm(first, again);
        assertEquals(404, again.get().getStatusCode());
        Reply<SimpleFirm.FirmList> after = new Reply<>();
        client.getFavoriteFirms(after);
        assertEquals(count - 1, after.get().getResult().firms.size());
    }

    @Test
    public void deleteAccount() {
        login("eva.dvorakova@example.cz", "eva123");
        Reply<DeleteAccountResponse> deleted = new Reply<>();
        new SluzbyRestClientAsynch().deleteAccount(deleted);
        assertTrue(deleted.get().getResult().isDeleted());
        assertNotNull(deleted.response.getResult().getMessage());

        Reply<AccountToken> token = new Reply<>();
        new SluzbyRestClient().getAccountToken("eva.dvorakova@example.cz", "eva123", token);
        assertEquals(401, token.get().getStatusCode());
    }

    @Test
    public void formDefinitionAndSubmitWithChecksumAnd422() {
        Reply<FormDefinition> registration = new Reply<>();
        new SluzbyRestClient().getAsync(SluzbyRestClient.getFirmsFormUrl("internetCard"), registration, FormDefinition.class);
        FormDefinition definition = registration.get().getResult();
        assertTrue(definition.getSubmitUrl().startsWith(server.url() + "firms"));
        assertFalse(definition.getGroups().get(0).items.isEmpty());

        System.setProperty("sluzby.api.key", "tajny-klic");
        try {
            Form form = new Form(SluzbyRestClient.getApiUrl() + "firms/3/ratings");
            form.setSubmitMethod("POST");
            form.setChecksumSequnce(new String[]{"name", "email", "text", "price", "quality", "impression", "SECURE_KEY"});
            for (String[] value : new String[][]{{"name", "Karel"}, {"email", "karel@"}, {"price", "4"}, {"quality", "5"}, {"impression", "3"}}) {
                form.getItems().put(value[0], new HiddenFormItem(value[1], value[0]));
            }
            Reply<FormMessage> invalid = new Reply<>();
            new SluzbyRestClient().submitFormAsync(form, invalid);
            assertEquals(422, invalid.get().getStatusCode());
            assertEquals(1, invalid.response.getException().violations.size());
            assertTrue(invalid.response.getException().violations.containsKey("email"));

            form.getItems().put("email", new HiddenFormItem("karel@example.cz", "email"));
            Reply<FormMessage> sent = new Reply<>();
            new SluzbyRestClient().submitFormAsync(form, sent);
            assertNotNull(sent.get().getResult().message);
        } finally {
            System.clearProperty("sluzby.api.key");
        }
        Reply<SearchResultDetail> detail = new Reply<>();
        new SluzbyRestClient().getAsync(server.url() + "firms/3", detail, SearchResultDetail.class);
        SearchResultDetail firm = detail.get().getResult();
        assertEquals(3, firm.sluzbyId);
        assertEquals("Karel", firm.ratings[firm.ratings.length - 1].authorName);
        assertNotNull(firm.ratings[firm.ratings.length - 1].getDate());
    }

    @Test
    public void localitiesAreAnsweredFromTheCacheOn304() {
        SluzbyRestClientAsynch client = new SluzbyRestClientAsynch();
        RestResponse<LocalitySuggestions> first = client.getLocalities();
        assertEquals(200, first.getStatusCode());
        int count = first.getResult().suggestions.size();
        assertTrue(count > 0);

        RestResponse<LocalitySuggestions> second = client.getLocalities();
        assertEquals(304, second.getStatusCode());
        assertTrue(second.isValid());
        assertEquals(count, second.getResult().suggestions.size());
        assertEquals(first.getResult().suggestions.get(0).getTitle(), second.getResult().suggestions.get(0).getTitle());
        assertEquals(200, client.getCategory().getStatusCode());
    }

    @Test
    public void searchAndBusinessRegister() {
        SluzbyRestClientAsynch client = new SluzbyRestClientAsynch();
        Reply<SearchResult.FirmsList> firms = new Reply<>();
        client.search("instalater", "praha", 1, firms, false);
        SearchResult.FirmsList page = firms.get().getResult();
        assertEquals("firms", page.resultType);
        assertTrue(page.firms.get(0).detailUrl.startsWith(server.url() + "firms/"));

        Reply<SearchResult.FirmsList> ares = new Reply<>();
        client.search("25597758", "", 1, ares, true);
        SearchResult found = ares.get().getResult().firms.get(0);
        assertEquals(server.url() + "ares/25597758", found.detailUrl);

        Reply<AresData> data = new Reply<>();
        client.getBusinessRegisterData(found.aresId, data);
        assertFalse(data.get().getResult().groups.get(0).items.isEmpty());
        Reply<AresData> unknown = new Reply<>();
        client.getBusinessRegisterData("00000000", unknown);
        assertEquals(404, unknown.get().getStatusCode());
    }

    @Test
    public void jobsAndTheirContact() throws Exception {
        SluzbyRestClientAsynch client = new SluzbyRestClientAsynch();
        Reply<Commission> page = new Reply<>();
        client.getCommissions("", "", 1, page);
        Commission first = page.get().getResult();
        assertEquals(Integer.valueOf(2), first.cursor.nextPage);
        assertTrue(first.cursor.itemsCount > first.commissions.size());
        Reply<Commission> filtered = new Reply<>();
        client.getCommissions(SluzbyRestClient.getApiUrl() + "commissions?category=instalater", filtered);
        assertTrue(filtered.get().getResult().commissions.size() < first.cursor.itemsCount);

        Job job = first.commissions.get(0);
        Reply<Job> closed = new Reply<>();
        client.getJobDetails(job, closed);
        assertNull(closed.get().getResult().contact.email);

        // the contact form answers a key; with it saved, the detail carries the contact
        Form form = new Form(job.keyFormUrl.replace("/form", ""));
        form.getItems().put("name", new HiddenFormItem("Karel", "name"));
        form.getItems().put("email", new HiddenFormItem("karel@example.cz", "email"));
        form.getItems().put("terms", new HiddenFormItem(true, "terms"));
        Reply<FormMessage> keyReply = new Reply<>();
        client.submitFormAsync(form, keyReply);
        PrefManager.setJobKey(job.id, keyReply.get().getJsonData().getString("key"));
        Reply<Job> open = new Reply<>();
        client.getJobDetails(job, open);
        assertNotNull(open.get().getResult().contact.email);
    }

    @Test
    public void firmOwnerLoginForgottenPasswordGpsAndGroups() throws Exception {
        SluzbyRestClient client = new SluzbyRestClient();
        Reply<Void> wrong = new Reply<>();
        client.loginForFirmDetails(1, "spatne", wrong);
        assertEquals(422, wrong.get().getStatusCode());
        assertNotNull(wrong.response.getJsonData().getJSONArray("violations").getJSONObject(0).getString("message"));
        Reply<Void> right = new Reply<>();
        client.loginForFirmDetails(1, "firma1", right);
        assertTrue(right.get().getJsonData().getString("url").startsWith(server.url() + "firms/1/"));

        Reply<MessageResponse> password = new Reply<>();
        client.sendForgottenPassword(1, password);
        assertNotNull(password.get().getResult().message);

        Reply<LocalityResponse> nearest = new Reply<>();
        client.getLocalityFromGps("50.08,14.43", nearest);
        assertEquals("praha", nearest.get().getResult().uid);

        Reply<GroupedChoiceGroups> groups = new Reply<>();
        client.fetchGroupsFromUrl(server.url() + "groups/trades", groups);
        String k = groups.get().getResult().groups.get(0).choices.get(0).k;
        assertTrue(Integer.parseInt(k) > 0);
        assertNotNull(groups.response.getResult().groups.get(0).toString());
    }
}
