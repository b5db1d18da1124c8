// Usage: @Rule public ServerRule server = new ServerRule();  server.signIn();  server.createAccount();  Reply<B> r = new Reply<>(); RequestWrapper.x(.., r); B bean = r.await();
package com.miui.milivetalk.http;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.stub.ServerStandIn;
import com.miui.milivetalk.stub.SignInStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in, points the app at it and enables livetalk; signIn() signs "user1" in. */
public class ServerRule extends ExternalResource {
    /**
     * Shared by every helper of the rule, so sign-in, settings and requests all use the same
     * application.
     */
    public final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected void before() throws Throwable {
        // AccountUtils' cache outlives a test in this JVM: start each test as a fresh process would.
        for (String field : new String[]{"sCUserId", "mExtendedAuthToken", "mXiaomiAccount"}) {
            // The fields are static, so set takes a null receiver; setAccessible lets this reach
            // them whatever their access.
            java.lang.reflect.Field f = AccountUtils.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        // ServerStandIn.start returns the base address, and the app reads this property when it
        // sends requests, which is why a test can redirect it mid-run.
        System.setProperty("livetalk.server", ServerStandIn.start());
        // Turns the service on for the app's checks that read this setting.
        Settings.System.putInt(app.getContentResolver(), "livetalk_enabled", 1);
    }

    @Override
    protected void after() {
        // Stops the server and removes its address, so a later test without the rule finds no
        // leftover address.
        ServerStandIn.stop();
        System.clearProperty("livetalk.server");
    }

    /** Signs the user in and waits until AccountUtils has cached the account's token. */
    public Account signIn() {
        Account account = SignInStandIn.signIn(app, "user1", "Nick", null);
        // The token is cached in the background, and requests sent before that would return null,
        // so sign-in waits for it.
        awaitCachedToken(account);
        return account;
    }

    /** Waits until AccountUtils has cached the signed-in account's token. */
    public static void awaitCachedToken(Account account) {
        // Compares with the token the account manager holds now, so a token cached before this
        // sign-in does not satisfy the wait.
        final String token = AccountManager.get(RuntimeEnvironment.getApplication()).peekAuthToken(account, "backcallapi");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return AccountUtils.getCachedExtendedAuthToken() != null
                        && token.equals(AccountUtils.getCachedExtendedAuthToken().toPlain());
            }
        });
    }

    /** Creates the signed-in user's service account on the server, as the activate page does. */
    public AccountInfoBean createAccount() {
        Reply<AccountInfoBean> reply = new Reply<>();
        RequestWrapper.requestCreateAccount(app, reply);
        return reply.await();
    }

    /** Orders product 1 (100 minutes for 1000 cents), 2 (300 for 2500) or 3 (60 international for 1500) and pays it; returns the order id. */
    public String buy(long productId) {
        Reply<CreateOrderBean> reply = new Reply<>();
        RequestWrapper.requestCreateOrder(0, productId, 1, 77, "en", reply);
        String order = reply.await().getOrder();
        // The order id comes from the server's reply, and payOrder marks that order paid on the
        // server.
        ServerStandIn.get().payOrder(order);
        return order;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give about 10 s. Each round drains the main looper, where
        // callbacks and posted work run, then gives background threads time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so one that turned true during the
        // last sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A callback to pass to RequestWrapper; await() runs the main looper, where the answer arrives, until it is called. */
    public static class Reply<T> implements Callback<T> {
        /**
         * Volatile so the polling loop sees values written by whichever thread runs the callback.
         */
        public volatile Response<T> response;
        public volatile Throwable failure;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            this.response = response;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failure = t;
        }

        /** The decrypted bean; null when the server refused the request (see response.code()). */
        public T await() {
            waitFor(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return response != null || failure != null;
                }
            });
            // A transport failure fails the test with its cause in the message. A refused request
            // is not a failure but a response whose body is null.
            assertTrue("failed: " + failure, failure == null);
            return response.body();
        }
    }
}
