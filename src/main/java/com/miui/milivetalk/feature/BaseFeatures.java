/*
 * Hybrid feature that lets the hybrid page send three synchronous actions to the hosting activity:
 * log its raw params, open a URI as an intent, or ask the activity to close. invoke routes each
 * action name to one private handler. Handlers return code 0 on success and 204 with a message on
 * failure, as does an unknown action. The activity is taken from the request's native interface.
 */
package com.miui.milivetalk.feature;

import android.app.Activity;
import android.content.Intent;

import com.miui.milivetalk.utils.Logger;

import java.util.Map;

import miui.hybrid.HybridFeature;
import miui.hybrid.NativeInterface;
import miui.hybrid.Request;
import miui.hybrid.Response;

import org.json.JSONObject;

public class BaseFeatures implements HybridFeature {
    private static final String TAG = "BaseFeatures";

    private static final String ACTION_ON_LOG = "onLog";
    private static final String ACTION_ON_JUMP = "onJump";
    private static final String ACTION_ON_CLOSE_WINDOW = "onCloseWindow";

    private static final String KEY_URI = "uri";

    /**
     * Activities that implement this receive onCloseWindow; for other activities the close request
     * does nothing.
     */
    public static interface FeaturesCallback {
        void onCloseWindow();
    }

    @Override
    public void setParams(Map<String, String> params) {

    }

    @Override
    public Mode getInvocationMode(Request request) {
        // Every action runs synchronously, so each handler's Response is the reply.
        return Mode.SYNC;
    }

    @Override
    public Response invoke(Request request) {
        String action = request.getAction();
        Logger.i(TAG, "invoke action: %s", action);

        Response response;
        if (ACTION_ON_LOG.equals(action)) {
            response = invokeOnLog(request);
        } else if (ACTION_ON_JUMP.equals(action)) {
            response = invokeOnJump(request);
        } else if (ACTION_ON_CLOSE_WINDOW.equals(action)) {
            response = invokeOnCloseWindow(request);
        } else {
            Logger.w(TAG, "invoke can't handle action: %s", action);
            response = new Response(204, "no such action");
        }
        return response;
    }

    private Activity getNativeActivity(Request request) {
        NativeInterface nativeInterface = request.getNativeInterface();
        if (nativeInterface == null) {
            Logger.w(TAG, "getNativeInterface nativeInterface is null");
            // A null here makes onJump answer 204 and makes onCloseWindow do nothing.
            return null;
        }

        return nativeInterface.getActivity();
    }

    private Response invokeOnLog(Request request) {
        String rawMessage = request.getRawParams();
        Logger.i(TAG, "invokeOnLog: %s", rawMessage);
        return new Response(0);
    }

    private Response invokeOnJump(Request request) {
        Activity activity = getNativeActivity(request);
        if (activity == null) {
            return new Response(204, "activity is null");
        }

        String rawMessage = request.getRawParams();
        try {
            JSONObject jsonObject = new JSONObject(rawMessage);
            String uri = jsonObject.optString(KEY_URI);
            Logger.d(TAG, "invokeOnJump: %s", uri);
            // Any JSON or URI parse failure, or a failed startActivity, lands in the catch and is
            // reported as 204.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves only action, data and categories for
            // resolution, so the URI cannot name a specific component. With CATEGORY_BROWSABLE
            // added, only activities that declare that category can match.
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, e, "can't parse param uri json.");
            return new Response(204, "json can't parse");
        }
        return new Response(0);
    }

    private Response invokeOnCloseWindow(Request request) {
        Logger.i(TAG, "invokeOnCloseWindow");
        Activity activity = getNativeActivity(request);
        if (activity != null && activity instanceof FeaturesCallback) {
            ((FeaturesCallback)activity).onCloseWindow();
        }
        // Answers 0 even when no activity or callback was found.
        return new Response(0);
    }
}
