/*
 * Drives the page that switches Livetalk on and creates a Livetalk account for the signed-in
 * Xiaomi account. setupActivateView picks one of three states from the enabled flag and the
 * account: it shows the provision text with an enable button, hands over to the purchase page when
 * no account is signed in, or offers to create the Livetalk account for the current one. Account
 * creation runs as one cancellable Retrofit call held in mCreateLivetalkAccountCall, with a
 * progress dialog while it runs. Success moves the host HomeActivity to the user info page and
 * adds a shortcut, and failure shows a retry dialog. mActivity is set in onAttach and cleared in
 * onDetach, so late callbacks check it before touching the host.
 */
package com.miui.milivetalk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.account.AccountUtils;
import com.miui.milivetalk.analytics.MiStatHelper;
import com.miui.milivetalk.http.AccountInfoBean;
import com.miui.milivetalk.http.RequestWrapper;
import com.miui.milivetalk.support.LivetalkSystem;
import com.miui.milivetalk.utils.Constants;
import com.miui.milivetalk.utils.LivetalkUtils;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.utils.ShortCutUtil;

import miui.app.Fragment;
import miui.app.ProgressDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivateFragment extends Fragment
{
    private static final String TAG = "ActivateFragment";
    
    /**
     * Shows either the provision message with its clickable link or the account notice naming the
     * user id, depending on the state chosen in setupActivateView.
     */
    private TextView mProvisionText;
    /**
     * Its label and click handler are replaced on every setupActivateView run, so the action
     * matches the current enabled and account state.
     */
    private Button mEnableButton;
    private Button mCancelButton;
    
    /**
     * Host activity, non-null only between onAttach and onDetach; network callbacks check it for
     * null because they can arrive after detach.
     */
    private Activity mActivity;
    
    /**
     * Created lazily on first use and reused for later requests; dismissed on each request outcome
     * and in onDestroy.
     */
    private ProgressDialog mProgressDialog;
    
    /**
     * One reused instance; its retry listener is attached only when it is first created.
     */
    private AccountErrorDialogFragment mAccountErrorDialog;
    private NoNetDialogFragment mNoNetWorkDialog;
    
    /**
     * The account creation request in flight, or null; at most one is kept, because starting a new
     * request cancels the previous one first.
     */
    private Call<AccountInfoBean> mCreateLivetalkAccountCall;
    
    /**
     * Takes no arguments; HomeActivity calls it only when no fragment is registered under the
     * activate tag.
     */
    public static ActivateFragment newInstance()
    {
        return new ActivateFragment();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.ActivatePageTheme);
    }
    
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_activate, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Logger.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        
        mProvisionText = (TextView) view.findViewById(R.id.provision_textview);
        mEnableButton = (Button) view.findViewById(R.id.quickly_use_button);
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        
        TextView introductionRemark = (TextView) view.findViewById(R.id.activate_introduction_remark);
        // The FAQ phrase inside the remark becomes a clickable span, and LinkMovementMethod is
        // what lets the TextView deliver touches to that span.
        introductionRemark.setText(getIntroductionRemarkText());
        introductionRemark.setMovementMethod(LinkMovementMethod.getInstance());
        
        // First fill of the buttons and provision text; onResume runs it again to pick up later
        // changes.
        setupActivateView();
        
        view.findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back arrow goes through the activity's back handling, so HomeActivity gets
                // to intercept it first.
                mActivity.onBackPressed();
            }
        });
        
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Starts the page timer that recordPageEnd in onStop closes.
        MiStatHelper.recordPageStart(mActivity, "activatePage");
        
        // Re-reads the enabled flag and account each time the visible page resumes, so changes
        // made while away alter which buttons appear; on first show this repeats the setup done in
        // onViewCreated.
        if (getUserVisibleHint())
        {
            setupActivateView();
        }
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        MiStatHelper.recordPageEnd();
    }
    
    @Override
    public void onDestroy()
    {
        // Dismisses the dialog and cancels the pending request before the fragment goes away; the
        // cancelled call then reaches onFailure, which skips cancelled calls, so no result updates
        // this page afterwards.
        dismissProgressDialog();
        cancelAllAsyncTask();
        super.onDestroy();
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }
    
    private void cancelAllAsyncTask()
    {
        cancelCreateLivetalkAccountCall();
    }
    
    private void cancelCreateLivetalkAccountCall()
    {
        // Does nothing when no request is pending; clearing the field after cancel lets the next
        // request start from a clean state.
        if (mCreateLivetalkAccountCall != null)
        {
            mCreateLivetalkAccountCall.cancel();
            mCreateLivetalkAccountCall = null;
        }
    }
    
    private void setupActivateView()
    {
        Context context = mActivity.getApplicationContext();
        // Three outcomes: not enabled yet shows the provision and an enable button; enabled
        // without a Xiaomi account replaces this page with the purchase page; enabled with an
        // account offers to create the Livetalk account for it.
        if (!LivetalkUtils.hadLivetalkEnabled(context))
        {
            Logger.i(TAG, "activate enable is false");
            mProvisionText.setVisibility(View.VISIBLE);
            mProvisionText.setText(getProvisionMessage());
            mProvisionText.setMovementMethod(LinkMovementMethod.getInstance());
            mEnableButton.setText(R.string.enable_button_text);
            mEnableButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onEnableButtonClicked();
                }
            });
        }
        else
        {
            if (AccountUtils.getXiaomiAccount(context) == null)
            {
                loadPurchasePage();
            }
            else
            {
                Logger.i(TAG, "xiaomi account is not null");
                mProvisionText.setVisibility(View.VISIBLE);
                mProvisionText.setText(getAccountChangeInfo());
                mEnableButton.setText(R.string.use_current_account_creat_livetalk);
                mEnableButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onUseNewXiaomiAccountButtonClicked();
                    }
                });
            }
        }
        
        // Cancel closes the whole host activity in every state, not just this page.
        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
    }
    
    /**
     * The account check runs after Livetalk is enabled, so either branch continues with the flag
     * already set.
     */
    private void onEnableButtonClicked()
    {
        enableLivetalk(mActivity.getApplicationContext());
        
        if (AccountUtils.getXiaomiAccount(mActivity) == null)
        {
            ((HomeActivity) mActivity).loadPurchaseFragment();
        }
        else
        {
            onUseNewXiaomiAccountButtonClicked();
        }
    }
    
    /**
     * Starts account creation only when a network is connected; with no network it shows the
     * no-network dialog and leaves the enabled flag set.
     */
    private void onUseNewXiaomiAccountButtonClicked()
    {
        MiStatHelper.recordCountEvent("categoryActivate", "useAccount");
        
        Context context = mActivity.getApplicationContext();
        
        enableLivetalk(context);
        
        if (LivetalkUtils.isNetworkConnected(context))
        {
            createLivetalkAccount();
        }
        else
        {
            showNoNetDialog();
        }
    }
    
    private void enableLivetalk(Context context)
    {
        MiStatHelper.recordCountEvent("categoryActivate", "enabledTopup");
        LivetalkUtils.setLivetalkEnabled(context, true);
        // Enabling also clears the system prompt, but only when one is currently set.
        if (LivetalkSystem.isPrompt(context))
        {
            LivetalkSystem.removePrompt(context);
        }
    }
    
    /**
     * Builds the notice that names the current user id and colours that id. The span covers the
     * first occurrence of the id: for the text "Use 123 now" and id "123", indexOf gives 4 and the
     * span runs from 4 to 7.
     */
    private Spannable getAccountChangeInfo()
    {
        String userId = AccountUtils.getUserId();
        String changeInfo = getString(R.string.use_current_account_creat_livetalk_info, userId);
        Spannable span = new SpannableString(changeInfo);
        int color = getResources().getColor(R.color.activate_login_mi_id_text_color);
        ForegroundColorSpan userIdSpan = new ForegroundColorSpan(color);
        span.setSpan(userIdSpan, changeInfo.indexOf(userId), changeInfo.indexOf(userId) + userId.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
    
    /**
     * Formats the provision phrase into its surrounding message and makes the first occurrence of
     * that phrase a blue, underlined link to the protocol page.
     */
    private SpannableStringBuilder getProvisionMessage()
    {
        String provision = getString(R.string.livetalk_provision);
        String content = getString(R.string.livetalk_provision_content, provision);
        int index = content.indexOf(provision);
        SpannableStringBuilder ssc = new SpannableStringBuilder(content);
        ssc.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                // The country code from LivetalkUtils is passed as the lang query parameter.
                String url = String.format("http://api.service.example/appInfo/protocol?lang=%s",
                        LivetalkUtils.getCountryCode(mActivity));
                LivetalkUtils.goToWebBrowser(mActivity, url);
            }
            
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setUnderlineText(true);
                ds.setColor(Color.BLUE);
            }
        }, index, index + provision.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssc;
    }
    
    /**
     * Same pattern as getProvisionMessage, applied to the FAQ phrase. Because updateDrawState here
     * does not call super, only the colour is set and the default link underline is not drawn.
     */
    private SpannableStringBuilder getIntroductionRemarkText()
    {
        String hyperlinkString = getString(R.string.activate_introduction_faq);
        String str = getString(R.string.activate_introduction_remark, hyperlinkString);
        final int index = str.indexOf(hyperlinkString);
        
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ssb.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                MiStatHelper.recordCountEvent("categoryActivate", "clickManual");
                
                String url = String.format("http://api.service.example/appInfo/faq?lang=%s", 
                        LivetalkUtils.getCountryCode(mActivity));
                LivetalkUtils.goToWebBrowser(mActivity, url);
            }
            
            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(getResources().getColor(R.color.activate_introduction_faq_color));
            }
            
        }, index, index + hyperlinkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    
    /**
     * Starts a new account creation request, replacing any pending one, and keeps the progress
     * dialog up until one of the two outcome callbacks runs.
     */
    private void createLivetalkAccount()
    {
        Logger.i(TAG, "createLivetalkAccount");
        MiStatHelper.recordCountEvent("categoryActivate", "addLivetalkAccount");
        
        // Cancelling first keeps one request in flight; the cancelled call reaches onFailure with
        // isCanceled true and reports nothing.
        cancelCreateLivetalkAccountCall();
        
        Context context = mActivity.getApplicationContext();
        
        showProgressDialog(getString(R.string.creating_account));
        
        mCreateLivetalkAccountCall = RequestWrapper.requestCreateAccount(context, new Callback<AccountInfoBean>()
        {
            @Override
            public void onResponse(Call<AccountInfoBean> call, Response<AccountInfoBean> response)
            {
                Logger.v(TAG, "request create account onResponse: %s.", response.raw().toString());
                // Success needs both an HTTP success status and the OK error code in the body; a
                // successful reply carrying any other code still goes to the failure path.
                if (response.isSuccessful())
                {
                    AccountInfoBean accountInfo = response.body();
                    if (accountInfo.getErrCode() == Constants.HTTP.ERROR_CODE_OK)
                    {
                        onCreateLivetalkSuccessCallback(accountInfo.getMiId());
                        return;
                    }
                }
                onCreateLivetalkFailedCallback();
            }
            
            @Override
            public void onFailure(Call<AccountInfoBean> call, Throwable e)
            {
                Logger.e(TAG, e, "request create account onFailure: ");
                // A call cancelled for a newer one or for the page's end reports nothing.
                if (!call.isCanceled())
                {
                    onCreateLivetalkFailedCallback();
                }
            }
        });
        
        // A null return from RequestWrapper is handled like a failed request, so the progress
        // dialog is dismissed and the retry dialog is shown.
        if (mCreateLivetalkAccountCall == null)
        {
            onCreateLivetalkFailedCallback();
        }
    }
    
    /**
     * The count event is recorded before the detach check, so the outcome is counted even when the
     * page is gone. With a host present, it stores the miId, switches to the user info page and
     * adds the shortcut.
     */
    private void onCreateLivetalkSuccessCallback(String miId)
    {
        Logger.i(TAG, "onCreateLivetalkSuccessCallback");
        
        MiStatHelper.recordCountEvent("categoryActivate", "addLivetalkAccount", 1L);
        
        if (mActivity == null)
        {
            return;
        }
        
        dismissProgressDialog();
        
        Context context = mActivity.getApplicationContext();
        AccountUtils.onCreateLivetalkAccountSuccess(context, miId);
        loadUserInfoPage();
        
        ShortCutUtil.addShortcut(context);
    }
    
    /**
     * Marks the current account as not using Livetalk, then swaps the progress dialog for the
     * retry dialog; like the success path, it stops after the count event if the page is detached.
     */
    private void onCreateLivetalkFailedCallback()
    {
        Logger.i(TAG, "onCreateLivetalkFailedCallback");
        
        MiStatHelper.recordCountEvent("categoryActivate", "addLivetalkAccount", 0L);
        
        if (mActivity == null)
        {
            return;
        }
        
        LivetalkSystem.setCurrentAccountUseLivetalk(mActivity.getApplicationContext(), false);
        dismissProgressDialog();
        showAccountErrorDialog();
    }
    
    /**
     * Does nothing unless the host is a HomeActivity.
     */
    private void loadUserInfoPage()
    {
        if (mActivity instanceof HomeActivity)
        {
            ((HomeActivity) mActivity).loadUserInfoFragment();
        }
    }
    
    private void loadPurchasePage()
    {
        if (mActivity instanceof HomeActivity)
        {
            ((HomeActivity) mActivity).loadPurchaseFragment();
        }
    }
    
    /**
     * The settings are reapplied on every call because the instance is reused. No cancel listener
     * is set here, so when the user cancels the dialog the request keeps running.
     */
    private void showProgressDialog(String message)
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mActivity);
        }
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }
    
    private void dismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Reuses one dialog fragment: an instance that was shown before is dismissed before it is
     * added again. State loss is allowed because this runs from the network callback, which may
     * arrive after the activity has saved its state. It does nothing when the fragment has no
     * manager.
     */
    private void showAccountErrorDialog()
    {
        FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            if (mAccountErrorDialog == null)
            {
                mAccountErrorDialog = new AccountErrorDialogFragment();
                mAccountErrorDialog.setDialogInterfaceClickListener(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The positive button retries: it dismisses the dialog first and skips the
                        // retry if the page was detached in the meantime.
                        mAccountErrorDialog.dismissAllowingStateLoss();
                        
                        if (mActivity == null)
                        {
                            return;
                        }
                        
                        createLivetalkAccount();
                    }
                });
            }
            else
            {
                mAccountErrorDialog.dismissAllowingStateLoss();
            }
            
            fm.beginTransaction().add(mAccountErrorDialog, "AccountErrorDialog").commitAllowingStateLoss();
        }
    }
    
    /**
     * Uses the same dismiss-then-add reuse of one instance as showAccountErrorDialog.
     */
    private void showNoNetDialog()
    {
        MiStatHelper.recordCountEvent("categoryActivate", "showNoNetDialog");
        
        if (mNoNetWorkDialog == null)
        {
            mNoNetWorkDialog = new NoNetDialogFragment();
        }
        else
        {
            mNoNetWorkDialog.dismissAllowingStateLoss();
        }
        
        getFragmentManager().beginTransaction().add(mNoNetWorkDialog, "NoNetWorkDialog").commitAllowingStateLoss();
    }
    
    /**
     * Only informs the user; its single button closes the dialog because its listener is null.
     */
    public static class NoNetDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.please_connect_network_title);
            dialogBuilder.setMessage(R.string.please_connect_network_message);
            dialogBuilder.setNegativeButton(android.R.string.yes, null);
            return dialogBuilder.create();
        }
    }
    
    /**
     * The positive button runs the listener passed to setDialogInterfaceClickListener, which
     * ActivateFragment uses to retry account creation. The listener must be set before
     * onCreateDialog builds the dialog.
     */
    public static class AccountErrorDialogFragment extends DialogFragment
    {
        private android.content.DialogInterface.OnClickListener mClickListener;
        
        public void setDialogInterfaceClickListener(android.content.DialogInterface.OnClickListener listener)
        {
            mClickListener = listener;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.important_attention);
            dialogBuilder.setMessage(R.string.creat_account_error);
            dialogBuilder.setPositiveButton(android.R.string.yes, mClickListener);
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            return dialogBuilder.create();
        }
    }
}
