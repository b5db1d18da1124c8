// Stand-in for the vendor UI SDK's miui.hybrid.HybridViewClient: page events of a HybridView.
package miui.hybrid;

public class HybridViewClient {

    public void onPageFinished(HybridView view, String url) {
    }
}
