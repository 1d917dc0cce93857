/*
 * Makes a web page act as a form field whose value lives in the page's JavaScript object formItem.
 * The page is driven through javascript: URLs and answers through the JSInterface bridge, which
 * writes value and valueReturned from the bridge's own thread, hence the volatile fields. Until
 * onPageFinished sets pageDidload, getValue returns null, isValid fails and handleJSMethod only
 * stores its call. The stored value and the pending call are pushed to the page once it loads.
 */
package cz.seltevex.sluzby.core.form;

import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.msebera.android.httpclient.util.TextUtils;

import org.json.JSONObject;

public class WebViewItem extends FormItem<String> {

    @Expose
    public String url;

    @Expose
    private volatile String value;

    @Expose
    public View view;

    private volatile boolean valueReturned;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Set only in onPageFinished and never cleared, so a reload still counts as loaded.
     */
    private boolean pageDidload = false;
    /**
     * Only the latest call made before the page loads is kept. It is never cleared, so every later
     * page finish runs it again.
     */
    @Expose
    private String method;

    public WebViewItem(FormDefinition.FormItem formItem, View view, WebView webView) {
        this.url = formItem.webviewUrl;
        this.value = (String) formItem.value;
        this.view = view;
        this.name = formItem.name;
        this.webView = webView;
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.addJavascriptInterface(new WebViewFormItemJSInterface(), "JSInterface");

        this.webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                WebViewItem.this.webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                pageDidload = true;
                // The value is passed as a quoted JavaScript string, so quotes and backslashes in
                // it cannot end the literal early.
                if (!TextUtils.isEmpty(value)) {
                    loadJSMethod("javascript:formItem.setValue(" + toJsString(value) + ")");
                }
                if (method != null) {
                    loadJSMethod(method);
                }
            }
        });

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    public String getValue() {
        if (!pageDidload) {
            return null;
        }
        // loadUrl is asynchronous. The page answers through getReturnValue, which sets valueReturned,
        // so the flag is cleared before the page is asked.
        valueReturned = false;
        loadJSMethod("javascript:JSInterface.getReturnValue(formItem.getValue());");

        // wait up to 20 x 100 ms for the page to report its value
        int checkCount = 0;
        while (!valueReturned && checkCount < 20) {
            checkCount++;
            try {
                System.out.println(checkCount);
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

        // If no answer came in time or the wait was interrupted, this is the last value the page
        // pushed, or the starting one.
        return value;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public boolean isValid() {
        // Only the page load is checked; the required flag and the page's value play no part here.
        return pageDidload;
    }

    @Override
    public void setErrorString(String error) {
    }

    public void handleJSMethod(String methodName, String param) {
        // Before the page loads, for example, handleJSMethod("show", "a") stores
        // javascript:show("a") for onPageFinished instead of running it.
        if (!pageDidload) {
            method = "javascript:" + methodName + "(" + toJsString(param) + ")";
            return;
        }
        loadJSMethod("javascript:" + methodName + "(" + toJsString(param) + ")");
        // After the call, this asks the page to push its value through getValue, which updates
        // value without setting valueReturned.
        loadJSMethod("javascript:JSInterface.getValue(formItem.getValue());");
    }

    private void loadJSMethod(String instruction) {
        webView.loadUrl(instruction);
    }

    private static String toJsString(String text) {
        return JSONObject.quote(text).replace("%", "\\u0025");
    }


    /**
     * Page script calls these as JSInterface.getValue and JSInterface.getReturnValue. Only
     * getReturnValue ends the wait in getValue.
     */
    class WebViewFormItemJSInterface {

        @JavascriptInterface
        public void getValue(String newValue) {
            value = newValue;
        }

        @JavascriptInterface
        public void getReturnValue(String newValue) {
            value = newValue;
            valueReturned = true;
        }
    }
}
