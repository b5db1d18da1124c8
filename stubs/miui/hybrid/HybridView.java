// Stand-in for the vendor UI SDK's miui.hybrid.HybridView: a FrameLayout holding a WebView, with a script bridge to the registered features.
package miui.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page calls {@code HybridBridge.invoke(feature, action, rawParams, callbackId)}. A SYNC action
 * returns the Response as a JSON string; a CALLBACK action returns null and its Response arrives
 * later as {@code hybridCallback(callbackId, {"code":..,"content":..})} run in the page.
 */
public class HybridView extends FrameLayout {
    public static final String JS_INTERFACE_NAME = "HybridBridge";

    private final WebView mWebView;
    private HybridViewClient mHybridViewClient;
    private Map<String, HybridFeature> mFeatures = new HashMap<String, HybridFeature>();
    private NativeInterface mNativeInterface;

    public HybridView(Context context) {
        this(context, null);
    }

    public HybridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mHybridViewClient != null) {
                    mHybridViewClient.onPageFinished(HybridView.this, url);
                }
            }
        });
        mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    void setFeatures(Map<String, HybridFeature> features, NativeInterface nativeInterface) {
        mFeatures = features;
        mNativeInterface = nativeInterface;
    }

    /** The script bridge: runs one action of a registered feature. */
    @JavascriptInterface
    public String invoke(String feature, String action, String rawParams, final String callbackId) {
        HybridFeature hybridFeature = mFeatures.get(feature);
        if (hybridFeature == null) {
            return new Response(204, "no such feature").toString();
        }
        Callback callback = new Callback() {
            @Override
            public void callback(Response response) {
                final String script = "hybridCallback(" + JSONObject.quote(callbackId) + ", " + response + ")";
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.evaluateJavascript(script, null);
                    }
                });
            }
        };
        Request request = new Request(action, rawParams, callback, mNativeInterface);
        HybridFeature.Mode mode = hybridFeature.getInvocationMode(request);
        Response response = hybridFeature.invoke(request);
        return mode == HybridFeature.Mode.SYNC ? String.valueOf(response) : null;
    }

    public HybridSettings getSettings() {
        return new HybridSettings(mWebView.getSettings());
    }

    public void setHybridViewClient(HybridViewClient client) {
        mHybridViewClient = client;
    }

    /** HybridChromeClient has no events here, so nothing is forwarded. */
    public void setHybridChromeClient(HybridChromeClient client) {
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void reload() {
        mWebView.reload();
    }
}
