// Stand-in for the vendor UI SDK's miui.hybrid.HybridChromeClient: browser-chrome events of a HybridView (none are used here).
package miui.hybrid;

public class HybridChromeClient {
}
