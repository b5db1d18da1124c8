package com.miui.milivetalk.utils;

import android.app.Activity;
import android.os.Looper;

import com.miui.milivetalk.stub.SignInStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    @Test
    public void signInFailsWithTheAuthErrorWithoutTheAccountApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> results = new ArrayList<>();
        LoginUtils.LoginAccountCallback callback = new LoginUtils.LoginAccountCallback(new LoginUtils.OnLoginAccountListener() {
            public void onLoginAccountSuccess() {
                results.add(-1);
            }

            public void onLoginAccountFailed(int errorCode) {
                results.add(errorCode);
            }
        });
        // No "com.xiaomi" authenticator (account app): the add fails when it completes.
        LoginUtils.goToLogin(activity, callback);
        SignInStandIn.signIn(activity, "user1", "Nick", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Constants.Account.ADD_ACCOUNT_AUTH_ERROR), results);
    }
}
