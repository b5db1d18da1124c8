// Stand-in for the vendor UI SDK's miui.hybrid.HybridFeature: a native feature that the page's script calls through HybridView's bridge.
package miui.hybrid;

import java.util.Map;

public interface HybridFeature {

    /** SYNC: invoke's Response is returned to the script; CALLBACK: the result goes later through request.getCallback(). */
    enum Mode {
        SYNC, CALLBACK
    }

    void setParams(Map<String, String> params);

    Mode getInvocationMode(Request request);

    Response invoke(Request request);
}
