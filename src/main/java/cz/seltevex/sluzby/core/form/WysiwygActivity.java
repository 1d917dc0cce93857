/*
 * Shows a web rich-text editor page and saves its content. onCreate reads the page and submit URLs
 * from the intent and picks a mode. With no submit URL, a done/cancel action bar returns the
 * content to the caller. With one, the form title is shown, a submit button appears once the page
 * loads, and the content is sent to the server with PUT. loadForm first makes sure an account
 * token is at hand, then loads the page with an API key header and answers its HTTP auth
 * challenges with the token.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RequestProperty;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WysiwygActivity extends AppCompatActivity {

    public static final int WYSIWYG_REQUEST_KEY = 48;
    /**
     * Extra keys shared with callers; this activity reads or writes only the URL, submit URL,
     * title and data keys.
     */
    public static final String WYSIWYG_URL_EXTRA = "WYSIWYG_URL_EXTRA";
    public static final String WYSIWYG_DATA_EXTRA = "WYSIWYG_DATA_EXTRA";
    public static final String SUBMIT_URL_EXTRA = "SUBMIT_URL_EXTRA";
    public static final String FORM_TITLE_EXTRA = "FORM_TITLE_EXTRA";
    public static final String WYSIWYG_ITEM_NAME_EXTRA = "WYSIWYG_ITEM_NAME_EXTRA";
    public static final String SUBMIT_METHOD_EXTRA = "SUBMIT_METHOD_EXTRA";

    private String url;
    private String submitUrl;
    private WebView webView;
    private ProgressBar progressBar;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wysiwyg);
        // Replaced by a custom view in initActionBar when there is no submit URL.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        url = getIntent().getStringExtra(WYSIWYG_URL_EXTRA);
        submitUrl = getIntent().getStringExtra(SUBMIT_URL_EXTRA);

        // An empty submit URL means the content goes back to the caller instead of to the server.
        if (TextUtils.isEmpty(submitUrl)) {
            initActionBar();
        } else {
            getSupportActionBar().setTitle(getIntent().getStringExtra(FORM_TITLE_EXTRA));
        }

        // Runs after url and submitUrl are set, since loadForm(token) and its callbacks read them.
        loadForm();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No result is set here, so a caller waiting for one sees RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////ACTION BAR CONFIG
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);

        customView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        customView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lets the caller tell a cancel apart from a saved result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The mask limits the change to the custom, title and home flags: the custom view is shown
        // and the title and home icon are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        // Turns off the up arrow enabled in onCreate, since cancel takes its place.
        actionBar.setDisplayHomeAsUpEnabled(false);

    }

    /**
     * Uses the cached token if it is valid, or none when nobody is logged in. Otherwise it first
     * fetches a new one with the stored credentials.
     */
    private void loadForm() {
        if (AccountManager.isTokenValid() || !AccountManager.isAnyUserLogedIn()) {
            loadForm(AccountManager.getToken());
        } else {
            String username = AccountManager.getUsername();
            String password = AccountManager.getPassword();
            new SluzbyRestClient().getAccountToken(username, password, new RestCallback<AccountToken>() {
                @Override
                public void onStarting() {

                }

                @Override
                public void onCompleted(RestResponse<AccountToken> response) {
                    // On failure the progress bar is hidden and no page is loaded, so only the
                    // error dialog is shown.
                    if (response.isValid()) {
                        loadForm(response.getResult());
                    } else {
                        progressBar.setVisibility(View.GONE);
                        ErrorDialogBuilder.createAndShow(response.getException(), WysiwygActivity.this);
                    }
                }
            });
        }
    }

    private void loadForm(final AccountToken token) {
        // With no page URL, nothing is loaded and only the progress bar is hidden.
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        // JavaScript is needed for save, which calls the page's getWysiwygContent.
        webView.getSettings().setJavaScriptEnabled(true);
        // The chrome client must be set for onJsAlert to receive the content that save sends.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);

                // The submit button stays hidden until the page has finished loading, and in the
                // caller mode it never appears.
                if (!TextUtils.isEmpty(submitUrl)) {
                    submitButton.setVisibility(View.VISIBLE);
                }
            }

            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // HTTP auth challenges from the editor page's own host are answered with the token
                // id as username and the token as password. Any other host, or no token, is refused.
                if (token != null && host.equalsIgnoreCase(Uri.parse(WysiwygActivity.this.url).getHost())) {
                    handler.proceed(String.valueOf(token.id), token.token);
                } else {
                    handler.cancel();
                }
            }
        });


        Map<String, String> headers = new HashMap<>();
        headers.put("X-Orneo-Api-Key", RequestProperty.getApiKey());
        webView.loadUrl(url, headers);
    }

    private void save() {
        // The result of the page's getWysiwygContent is passed to alert, so its text reaches
        // onJsAlert as the message. If the page lacks that function, the script fails and nothing
        // is saved.
        webView.loadUrl("javascript:alert(getWysiwygContent())");
    }

    private void saveDirectlyToServer(String result) {
        try {
            // The content is wrapped as a JSON body (for example, Hi becomes {"value":"Hi"}) and
            // sent as UTF-8 with an application/json content type.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", result);
            String json = jsonObject.toString();
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType("application/json");
            new SluzbyRestClient().putSecuredAsync(submitUrl, new RestCallback<Void>() {
                @Override
                public void onStarting() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCompleted(RestResponse<Void> response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.isValid()) {
                        // On success the activity closes without setting a result, since the
                        // content is already on the server.
                        finish();
                    } else {
                        ErrorDialogBuilder.createAndShow(response.getException(), WysiwygActivity.this);
                    }
                }
            }, Void.class, entity);
        } catch (Exception e) {
            // Any exception here is only printed and the screen stays open.
            e.printStackTrace();
        }
    }

    // receives the editor content passed through alert() by save()
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("LogTag", message);
            // Confirming releases the page's blocked alert, and returning true below keeps the
            // WebView from showing its own dialog.
            result.confirm();
            if (TextUtils.isEmpty(submitUrl)) {

                // The launching intent is reused as the result, so the caller gets its own extras
                // back along with the content.
                Intent intent = getIntent();
                intent.putExtra(WYSIWYG_DATA_EXTRA, message);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                saveDirectlyToServer(message);
            }
            return true;
        }
    }

}
