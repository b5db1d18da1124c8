// Stand-in for the vendor UI SDK's miui.hybrid.Request: one script call of a feature action.
package miui.hybrid;

public class Request {
    private final String mAction;
    private final String mRawParams;
    private final Callback mCallback;
    private final NativeInterface mNativeInterface;

    public Request(String action, String rawParams, Callback callback, NativeInterface nativeInterface) {
        mAction = action;
        mRawParams = rawParams;
        mCallback = callback;
        mNativeInterface = nativeInterface;
    }

    public String getAction() {
        return mAction;
    }

    public String getRawParams() {
        return mRawParams;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public NativeInterface getNativeInterface() {
        return mNativeInterface;
    }
}
