/*
 * Shows one web page in a WebViewFragment, with the title from the Intent in the action bar and a
 * clear icon as Up. Back first steps through the web view's own history and only leaves the
 * activity when there is none.
 */
package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.SearchResultWebViewFragment;

public class SearchResultWebViewActivity extends AppCompatActivity {

    public static final String WEB_URL_EXTRA = "WEB_URL_EXTRA";
    public static final String WEB_TITLE_EXTRA = "WEB_TITLE_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_web_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);

        String url = getIntent().getStringExtra(WEB_URL_EXTRA);
        String title = getIntent().getStringExtra(WEB_TITLE_EXTRA);
        getSupportActionBar().setTitle(title);


        // On recreation the FragmentManager restores the fragment itself, so adding it again would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SearchResultWebViewFragment.newInstance(url))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Back goes to the previous web page while the WebView has history, and closes the
        // activity only after the first page.
        if (fragment instanceof SearchResultWebViewFragment) {
            WebView webView = ((SearchResultWebViewFragment) fragment).webView;
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

}
