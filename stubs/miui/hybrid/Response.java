// Stand-in for the vendor UI SDK's miui.hybrid.Response: a feature's result, sent to the page as {"code":..,"content":..}.
package miui.hybrid;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private final int mCode;
    private final Object mContent;

    public Response(int code) {
        this(code, (String) null);
    }

    public Response(int code, String content) {
        mCode = code;
        mContent = content;
    }

    public Response(int code, JSONObject content) {
        mCode = code;
        mContent = content;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", mCode);
            json.put("content", mContent);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
