/*
 * Robolectric tests for the user info page shown in HomeActivity after HomeFixture.activated has
 * prepared the account. They read the summary and account fields, toggle the service switch and
 * poll the server until it holds the new state. They also click each entry and read back the
 * started intents, and feed CallInfoBean banners both through the server and straight into a
 * UserInfoListHeader to check the pager, its indicator and the pages the banners open.
 */
package com.miui.milivetalk.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.livetalk.phone.settings.LivetalkSettingActivity;
import com.miui.milivetalk.R;
import com.miui.milivetalk.http.CallInfoBean;
import com.miui.milivetalk.http.CheckAccountBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.http.ServerRule;
import com.miui.milivetalk.stub.ServerStandIn;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.ui.userInfo.UserInfoListHeader;
import com.miui.milivetalk.view.PageIndicator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import miui.view.ViewPager;

import static com.miui.milivetalk.ui.HomeFixture.page;
import static com.miui.milivetalk.ui.HomeFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Asks the server for the account through the app's own request and blocks on the reply.
     * getHomeCallStatus is the switch state the server holds, 0 once it is off.
     */
    private int serverSwitch() throws Exception {
        ServerRule.Reply<CheckAccountBean> reply = new ServerRule.Reply<>();
        RequestWrapper.requestCheckAccount(server.app, reply);
        return reply.await().getHomeCallStatus();
    }

    @Test
    public void showsServerCallInfoAndUploadsTheSwitch() throws Exception {
        HomeFixture.activated(server);
        final HomeActivity home = start(new Intent());
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                // The summary is filled by an asynchronous load, so the test waits for it before
                // reading the other fields.
                return "0 minutes left".equals(text(home, R.id.user_info_top_summary));
            }
        });
        assertEquals("0", text(home, R.id.user_info_remain_minutes));
        assertEquals("user1", text(home, R.id.xiaomi_account));
        assertEquals(0xFFFF7200, ((ColorDrawable) home.findViewById(R.id.user_info_top_view).getBackground()).getColor());

        assertTrue(((CompoundButton) home.findViewById(R.id.livetalk_switch)).isChecked());
        home.findViewById(R.id.livetalk_switch_layout).performClick();
        // The local setting changes as soon as the switch is clicked. The upload to the server
        // happens later and is polled below.
        assertFalse(LivetalkSystem.isLivetalkSwitchOn(server.app));
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                try {
                    return serverSwitch() == 0;
                } catch (Exception e) {
                    // getAsBoolean cannot throw checked exceptions, so a failed request becomes an
                    // AssertionError that ends the wait with a failure.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        HomeFixture.activated(server);
        HomeActivity home = start(new Intent());
        ListView list = (ListView) home.findViewById(R.id.user_info_list_view);
        // The wrapped adapter leaves out the list's header views, so indexes 0 to 2 are the first
        // three entries.
        android.widget.ListAdapter entries = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 3; i++) {
            entries.getView(i, null, list).performClick();
        }
        home.findViewById(R.id.user_info_call_log).performClick();
        home.findViewById(R.id.user_info_charge_log).performClick();
        home.findViewById(R.id.action_bar_settings).performClick();
        Class<?>[] screens = {WebViewActivity.class, IntroductionActivity.class, WebViewActivity.class,
                UseHistoryActivity.class, PurchaseHistoryActivity.class, LivetalkSettingActivity.class};
        String[] pages = {"/appInfo/faq", null, "/appInfo/feeRate", null, null, null};
        // getNextStartedActivity returns the most recently started intent first, so the arrays are
        // walked backwards: index 5 checks settings and index 0 checks the first entry.
        for (int i = screens.length - 1; i >= 0; i--) { // the latest first
            Intent opened = shadowOf(server.app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // A null page skips the data check, so contains is never called on an intent without
            // data. The data string is the failure message.
            assertTrue(opened.getDataString(), pages[i] == null || opened.getDataString().contains(pages[i]));
        }

        // No minutes: the top view opens the purchase page; back in the action bar leaves.
        home.findViewById(R.id.user_info_top_view).performClick();
        assertTrue(page(home) instanceof PurchaseFragment);
        // Returning to the user info page means the action bar back belongs to that page, and
        // clicking it finishes the whole activity.
        home.loadUserInfoFragment();
        page(home);
        home.findViewById(R.id.action_bar_back).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * Builds a CallInfoBean with one web banner per image URL. Banner i opens a URL ending in i,
     * so a click can be traced to its banner. With no images, the banner array is empty.
     */
    private static CallInfoBean info(String... images) {
        CallInfoBean bean = new CallInfoBean();
        CallInfoBean.Banner[] banners = new CallInfoBean.Banner[images.length];
        for (int i = 0; i < images.length; i++) {
            banners[i] = new CallInfoBean.Banner();
            banners[i].setImageUrl(images[i]);
            banners[i].setActionType(CallInfoBean.Banner.ACTION_TYPE_WEB);
            banners[i].setActionUrl("http://api.service.example/banner/" + i);
        }
        bean.setBanners(banners);
        return bean;
    }

    @Test
    public void bannersSetOnTheServerShowAndOpenTheirPage() throws Exception {
        HomeFixture.activated(server);
        // The image URLs point at a server that nothing answers, so no image loads. Only
        // visibility, the dot count and the click target are checked.
        ServerStandIn.get().setBanners(info("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png").getBanners());
        HomeActivity home = start(new Intent());
        final View pager = home.findViewById(R.id.user_info_view_pager_container);
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return pager.getVisibility() == View.VISIBLE;
            }
        });
        PageIndicator indicator = (PageIndicator) home.findViewById(R.id.user_info_view_pager_indicator);
        // The indicator's first child holds one dot per banner.
        assertEquals(2, ((android.view.ViewGroup) indicator.getChildAt(0)).getChildCount());
        ((ViewPager) home.findViewById(R.id.user_info_view_pager)).getChildAt(0).performClick();
        assertEquals("http://api.service.example/banner/0", shadowOf(server.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannersShowInThePagerAndAgainAfterACallInfoWithout() throws Exception {
        HomeFixture.activated(server);
        HomeActivity home = start(new Intent());
        // A separate header is inflated and attached to the activity's content so its views take
        // part in layout. setData is then called directly, with no server request.
        View root = View.inflate(home, R.layout.user_info_list_header, null);
        home.addContentView(root, new android.view.ViewGroup.LayoutParams(-1, -2));
        UserInfoListHeader header = new UserInfoListHeader(root);
        View pager = root.findViewById(R.id.user_info_view_pager_container);
        PageIndicator indicator = (PageIndicator) root.findViewById(R.id.user_info_view_pager_indicator);

        // A real drawable copied to a temporary file gives the first banner a file URI that loads.
        // The second URL never does.
        File image = File.createTempFile("banner", ".png");
        image.deleteOnExit();
        Files.copy(server.app.getResources().openRawResource(R.drawable.user_info_faq), image.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        header.setData(info(image.toURI().toString(), "http://127.0.0.1:1/b.png"));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(2, ((android.view.ViewGroup) indicator.getChildAt(0)).getChildCount());
        page(home);
        ViewPager banners = (ViewPager) root.findViewById(R.id.user_info_view_pager);
        assertEquals(1, banners.getCurrentItem());
        final ImageView shown = (ImageView) banners.getChildAt(0);
        ServerRule.waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() { // the image, loaded by picasso (200 ms batches) over its placeholder
                // Each poll advances the main looper by 200 ms so queued image delivery runs. The
                // drawable class is compared by its simple name.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
        shown.performClick();
        Intent web = shadowOf(server.app).getNextStartedActivity();
        assertEquals("http://api.service.example/banner/0", web.getDataString());

        // A bean without banners hides the pager, and the next bean with three banners shows it
        // again.
        header.setData(new CallInfoBean());
        assertEquals(View.GONE, pager.getVisibility());
        header.setData(info(image.toURI().toString(), "http://127.0.0.1:1/b.png", "http://127.0.0.1:1/c.png"));
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Fewer banners while the indicator stands on the last one: the indicator starts over, and
        // the new banners' page replaces the one shown.
        final ImageView before = (ImageView) banners.getChildAt(0);
        // Position 2 is the last of three banners. The two-banner data that follows has no index
        // 2, so the indicator goes back to 0.
        indicator.setPosition(2);
        header.setData(info("http://127.0.0.1:1/d.png", "http://127.0.0.1:1/e.png"));
        assertEquals(0, indicator.getPosition());
        assertTrue(banners.getChildAt(0) != before);
        header.setData(info("http://127.0.0.1:1/c.png"));
        // A single banner hides the indicator.
        assertEquals(View.GONE, indicator.getVisibility());
    }
}
