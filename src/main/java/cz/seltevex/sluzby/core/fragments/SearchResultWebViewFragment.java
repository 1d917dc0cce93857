/*
 * Shows one web page in a WebView, with a progress bar while pages load and back and forward menu
 * items that follow the WebView history. The URL comes from the arguments set by newInstance.
 * Because the fragment is retained, onDestroyView saves the WebView state into webViewState, and
 * the next onViewCreated restores it instead of loading the URL again. The WebViewClient callbacks
 * swap the page and the progress bar and refresh the menu when a page finishes, so
 * onPrepareOptionsMenu reads the current canGoBack and canGoForward.
 */
package cz.seltevex.sluzby.core.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;

public class SearchResultWebViewFragment extends Fragment {
    private static final String WEB_URL_EXTRA = "WEB_URL_EXTRA";
    /**
     * Replaced in each onViewCreated and destroyed in onDestroyView, so it refers to a live view
     * only while one exists.
     */
    public WebView webView;
    private String url;
    private ProgressBar progressBar;
    // the page reached and its history, kept when the view is destroyed
    private Bundle webViewState;

    public static SearchResultWebViewFragment newInstance(String webUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(WEB_URL_EXTRA, webUrl);

        SearchResultWebViewFragment searchResultWebViewFragment = new SearchResultWebViewFragment();
        searchResultWebViewFragment.setArguments(bundle);

        return searchResultWebViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so url and the page state survive recreation. The title is cleared on every
        // onCreate.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        getActivity().setTitle("");
        url = getArguments().getString(WEB_URL_EXTRA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progressBar);
        webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The visibility changes and menu refresh are posted through the WebView to run on
                // the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // The activity may be gone by the time a page finishes.
                        if (getActivity() != null) {
                            getActivity().supportInvalidateOptionsMenu();
                        }
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // JavaScript is enabled before loadUrl, so the first page already runs with it. A new view
        // of the retained fragment goes back to the page and history the old one had.
        webView.getSettings().setJavaScriptEnabled(true);
        if (webViewState == null) {
            webView.loadUrl(url);
        } else {
            webView.restoreState(webViewState);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any pending load and keeps the page state before the view is torn down.
        webView.stopLoading();
        // Each teardown replaces the stored state with a fresh bundle.
        webViewState = new Bundle();
        webView.saveState(webViewState);
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_web_view_navigation, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemBack = menu.findItem(R.id.back);
        itemBack.setEnabled(webView.canGoBack());
        // Items that cannot navigate are disabled and drawn at alpha 130 of 255, roughly half
        // opacity.
        itemBack.getIcon().setAlpha(webView.canGoBack() ? 255 : 130);
        MenuItem itemForward = menu.findItem(R.id.forward);
        itemForward.setEnabled(webView.canGoForward());
        itemForward.getIcon().setAlpha(webView.canGoForward() ? 255 : 130);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the whole activity rather than stepping back in the page history.
            getActivity().finish();
        } else if (item.getItemId() == R.id.back) {
            webView.goBack();
        } else if (item.getItemId() == R.id.forward) {
            webView.goForward();
        }

        // Any selection refreshes the menu so the back and forward states match the new history
        // position.
        getActivity().supportInvalidateOptionsMenu();
        // Every item is reported as handled, including ids not matched above.
        return true;
    }
}
