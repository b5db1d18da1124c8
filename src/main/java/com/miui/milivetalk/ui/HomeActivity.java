/*
 * Hosts the Livetalk home screen and chooses which of three fragments fills the single container:
 * activation, purchase or user info. On each create or new intent it first checks two runtime
 * permissions. It then decides from whether activation is needed, whether a Xiaomi account is
 * signed in and which page the intent asks for. Fragments are reused by tag and replace each
 * other. The purchase fragment also receives the JavaScript bridge callbacks and gets the first
 * chance at back presses, and a back-to-home flag kept in the intent's extras decides whether back
 * from purchase returns to user info.
 */
package com.miui.milivetalk.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.miui.milivetalk.R;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.feature.BaseFeatures;
import com.miui.milivetalk.feature.Purchase;
import com.miui.milivetalk.permission.PermissionsUtil;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;

import miui.app.Activity;
import miui.hybrid.Callback;

public class HomeActivity extends Activity implements BaseFeatures.FeaturesCallback, Purchase.PurchaseFeatureCallback
{
    private static final String TAG = "HomeActivity";
    /**
     * Key of the back-to-home flag, which is stored in the activity's own intent extras.
     */
    private static final String EXTRA_BACK_HOME = "extra_back_home";
    
    /**
     * Page codes parsed from the intent; user info is the default.
     */
    private interface RequestPage
    {
        int REQUEST_PAGE_USER_INFO = 0;
        int REQUEST_PAGE_PURCHASE = 1;
    }
    
    public interface FragmentTag
    {
        String TAG_ACTIVATE = "activatePage";
        String TAG_PURCHASE = "purchasePage";
        String TAG_USERINFO = "userInfoPage";
    }
    
    /**
     * Last instance loaded or found by tag; isCurrentPuchaseFragment checks that it is still the
     * one registered in the manager.
     */
    private PurchaseFragment mPurchaseFragment;
    private ActivateFragment mActivateFragment;
    private UserInfoFragment mUserInfoFragment;
    
    /**
     * Page requested by the latest intent; it only matters when activation isn't needed and an
     * account is signed in.
     */
    private int mRequestPage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetalk_home);
        handleRequest();
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.i(TAG, "onNewIntent");
        // setIntent runs first so that handleRequest and the back flag read the new intent, not
        // the one the activity started with.
        setIntent(intent);
        super.onNewIntent(intent);
        
        handleRequest();
    }
    
    private void handleRequest()
    {
        Logger.i(TAG, "handleRequest");
        // A true result means a permission screen was started instead, so no page is loaded on
        // this pass.
        if (PermissionsUtil.startPermissionActivity(this, "android.permission.GET_ACCOUNTS",
                "android.permission.READ_PHONE_STATE"))
        {
            return;
        }
        
        loadRequestPage(getIntent());
    }
    
    private void loadRequestPage(Intent intent)
    {
        Logger.d(TAG, "request intent: %s.", intent);
        
        parseRequestIntent(intent);
        
        Context context = getApplicationContext();
        
        // The checks run in a fixed order: activation first, then account sign-in, and only then
        // the requested page. For example, a user info request with no account signed in still
        // lands on the purchase page.
        if (LivetalkUtils.needActivate(context))
        {
            loadActivateFragment();
        }
        else
        {
            if (!LivetalkUtils.isXiaomiAccountLogin(context))
            {
                loadPurchaseFragment();
            }
            else
            {
                if (mRequestPage == RequestPage.REQUEST_PAGE_PURCHASE)
                {
                    loadPurchaseFragment();
                }
                else
                {
                    loadUserInfoFragment();
                }
            }
        }
    }
    
    private void parseRequestIntent(Intent intent)
    {
        mRequestPage = parseRequestIntentPage(intent);
        int from = LivetalkUtils.parseRequestIntentFrom(intent);
        LivetalkUtils.setFromView(from);
        
        Logger.i(TAG, "parseRequestIntent: %s, %s.", mRequestPage, from);
        
        MiStatHelper.recordCountEvent("categoryHome", "requestPage", mRequestPage);
    }
    
    // The purchase page is requested by a data path containing "purchase" or, without data, by the purchase action
    private int parseRequestIntentPage(Intent intent)
    {
        // A null intent, or data whose path lacks "purchase", keeps the default. A path of
        // "/purchase" or "/a/purchase/b" selects purchase, and when data is present the action is
        // not checked at all.
        int requestPage = RequestPage.REQUEST_PAGE_USER_INFO;
        if (intent != null)
        {
            Uri uri = intent.getData();
            if (uri != null)
            {
                String path = uri.getPath();
                if (path != null && path.contains("purchase"))
                {
                    requestPage = RequestPage.REQUEST_PAGE_PURCHASE;
                }
            }
            else
            {
                String action = intent.getAction();
                if ("com.miui.milivetalk.PURCHASE".equals(action))
                {
                    requestPage = RequestPage.REQUEST_PAGE_PURCHASE;
                }
            }
        }
        
        return requestPage;
    }
    
    /**
     * Reuses a fragment already registered under the tag or creates a new one, then replaces
     * whatever is in the container.
     */
    public void loadActivateFragment()
    {
        Logger.i(TAG, "loadActivateFragment");
        FragmentManager fm = getFragmentManager();
        mActivateFragment = (ActivateFragment) fm.findFragmentByTag(FragmentTag.TAG_ACTIVATE);
        if (mActivateFragment == null)
        {
            mActivateFragment = ActivateFragment.newInstance();
        }
        fm.beginTransaction().replace(R.id.fragment, mActivateFragment, FragmentTag.TAG_ACTIVATE).commit();
    }
    
    public void loadUserInfoFragment()
    {
        Logger.i(TAG, "loadUserInfoFragment");
        // Clears the flag, so a later back press on the purchase page leaves normally unless the
        // flag is set again.
        setBackHome(false);
        FragmentManager fm = getFragmentManager();
        mUserInfoFragment = (UserInfoFragment) fm.findFragmentByTag(FragmentTag.TAG_USERINFO);
        if (mUserInfoFragment == null)
        {
            mUserInfoFragment = UserInfoFragment.newInstance();
        }
        // Allows state loss because ActivateFragment calls this from its network success callback,
        // which may arrive after state has been saved; the other loaders use plain commit, which
        // throws once state is saved.
        fm.beginTransaction().replace(R.id.fragment, mUserInfoFragment, FragmentTag.TAG_USERINFO)
                .commitAllowingStateLoss();
    }
    
    public void loadPurchaseFragment()
    {
        Logger.i(TAG, "loadPurchaseFragment");
        FragmentManager fm = getFragmentManager();
        mPurchaseFragment = (PurchaseFragment) fm.findFragmentByTag(FragmentTag.TAG_PURCHASE);
        if (mPurchaseFragment == null)
        {
            mPurchaseFragment = PurchaseFragment.newInstance();
        }
        fm.beginTransaction().replace(R.id.fragment, mPurchaseFragment, FragmentTag.TAG_PURCHASE).commit();
    }
    
    @Override
    public void onBackPressed()
    {
        // Falls through to the default back behaviour only when onBack did not handle the press.
        if (!onBack())
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consume;
        switch (item.getItemId())
        {
            // When onBack returns false there is no break, so control falls into default and the
            // superclass handles the home item.
            case android.R.id.home:
            {
                if (onBack())
                {
                    consume = true;
                    break;
                }
            }
            default:
            {
                consume = super.onOptionsItemSelected(item);
            }
        }
        
        return consume;
    }
    
    /**
     * Handles back only while the purchase page is current. The purchase fragment gets the first
     * chance; if it doesn't handle the press and the back-to-home flag is set, user info is
     * loaded. In every other case this returns false.
     */
    private boolean onBack()
    {
        if (isCurrentPuchaseFragment())
        {
            if (mPurchaseFragment.onBack())
            {
                return true;
            }
            else if (isBackHome())
            {
                loadUserInfoFragment();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes the flag into the current intent's extras, so it is lost when onNewIntent replaces
     * the intent.
     */
    public void setBackHome(boolean back)
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            intent.putExtra(EXTRA_BACK_HOME, back);
        }
    }
    
    private boolean isBackHome()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            return intent.getBooleanExtra(EXTRA_BACK_HOME, false);
        }
        return false;
    }
    
    @Override
    protected void onStart()
    {
        Logger.i(TAG, "onStart");
        super.onStart();
    }
    
    @Override
    protected void onResume()
    {
        Logger.i(TAG, "onResume");
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
        Logger.i(TAG, "onStop");
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
    }
    
    /**
     * Compares by identity with the fragment registered under the purchase tag, so an old
     * reference to a purchase fragment that has since been replaced does not count.
     */
    private boolean isCurrentPuchaseFragment()
    {
        return mPurchaseFragment != null
                && getFragmentManager().findFragmentByTag(FragmentTag.TAG_PURCHASE) == mPurchaseFragment;
    }
    
    /**
     * This and the bridge callbacks below are forwarded only while the purchase page is current
     * and are otherwise dropped; for onJSGetAccountInfo that means the callback is never invoked.
     */
    @Override
    public void onJSGetAccountInfo(Callback callback)
    {
        if (isCurrentPuchaseFragment())
        {
            mPurchaseFragment.onJSGetAccountInfo(callback);
        }
    }
    
    @Override
    public void onJsSendOrder(long price)
    {
        if (isCurrentPuchaseFragment())
        {
            mPurchaseFragment.onJsSendOrder(price);
        }
    }
    
    @Override
    public void onJsClickPurchaseHistory()
    {
        if (isCurrentPuchaseFragment())
        {
            mPurchaseFragment.onJsClickPurchaseHistory();
        }
    }
    
    @Override
    public void onJsGoToLoginPage()
    {
        if (isCurrentPuchaseFragment())
        {
            mPurchaseFragment.onJsGoToLoginPage();
        }
    }
    
    @Override
    public void onCloseWindow()
    {
        if (isCurrentPuchaseFragment())
        {
            mPurchaseFragment.onCloseWindow();
        }
    }
}
