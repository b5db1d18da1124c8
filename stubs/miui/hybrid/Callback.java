// Stand-in for the vendor UI SDK's miui.hybrid.Callback: delivers a CALLBACK-mode feature's result to the page.
package miui.hybrid;

public interface Callback {

    void callback(Response response);
}
