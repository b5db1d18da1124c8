/*
 * Shows the verification state of each SIM, with a button that starts verification for that slot.
 * onCreate records whether the device has more than one phone; onResume redraws every slot, and
 * between onStart and onStop a status listener redraws the slot named in each activation event.
 * Slot views are inflated lazily from ViewStubs and cached. updateActivateItemButton maps status
 * codes to button text, where 1 is not verified and clickable, 2 is verifying, 3 is verified, and
 * any other code shows the SIM as absent.
 */
package com.miui.livetalk.phone.settings;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewStub;

import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.ActivateUtil;
import com.miui.milivetalk.utils.Logger;
import com.miui.milivetalk.view.SimActivateItemLayout;
import com.miui.telephony.support.MiuiSubscriptionManager;
import com.miui.telephony.support.MiuiTelephonyManager;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.app.Activity;

public class UserConfigActivity extends Activity {

    private static final String TAG = "UserConfigActivity";

    private ActivateStatusReceiver.ActivateStatusListener mActivateStatusListener;

    private SimActivateItemLayout mSim1ActivateLayout;
    private SimActivateItemLayout mSim2ActivateLayout;

    /**
     * Fixed in onCreate; chooses between the single-SIM and the two-slot views for the whole
     * lifetime of the activity.
     */
    private boolean mIsDualSim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_config);
        setTitle(R.string.livetalk_user_config_title);

        mIsDualSim = MiuiTelephonyManager.getPhoneCount() > 1;
    }

    @Override
    protected void onStart() {
        super.onStart();
        addListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActivateViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeListeners();
    }

    private void addListeners() {
        // The null check keeps a repeated onStart from registering a second listener;
        // removeListeners clears the field so the next onStart registers again.
        if (mActivateStatusListener == null) {
            mActivateStatusListener = new SimActivateStatusListenr();
            ActivateStatusReceiver.addListener(mActivateStatusListener);
        }
    }

    private void removeListeners() {
        if (mActivateStatusListener != null) {
            ActivateStatusReceiver.removeListener(mActivateStatusListener);
            mActivateStatusListener = null;
        }
    }

    private void updateActivateViews() {
        if (mIsDualSim) {
            updateSim1ActivateView();
            updateSim2AvtivateView();
        } else {
            updateSingleSimActivateView();
        }
    }

    /**
     * A ViewStub can be inflated only once and is replaced in the hierarchy, so the inflated
     * layout is cached here and later calls return it.
     */
    private SimActivateItemLayout getSim1ActivateLayout() {
        if (mSim1ActivateLayout == null) {
            mSim1ActivateLayout = (SimActivateItemLayout) ((ViewStub) findViewById(R.id.sim1_activate_stub)).inflate();
            mSim1ActivateLayout.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 2: verifying
                    updateActivateItemButton(mSim1ActivateLayout, 2);
                    // The button shows "verifying" before the activation request starts, and later
                    // status events redraw it with the real state.
                    ActivateUtil.startActivateSim(getApplicationContext(), 0);
                }
            });
        }
        return mSim1ActivateLayout;
    }

    private SimActivateItemLayout getSim2ActivateLayout() {
        if (mSim2ActivateLayout == null) {
            mSim2ActivateLayout = (SimActivateItemLayout) ((ViewStub) findViewById(R.id.sim2_activate_stub)).inflate();
            mSim2ActivateLayout.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 2: verifying
                    updateActivateItemButton(mSim2ActivateLayout, 2);
                    ActivateUtil.startActivateSim(getApplicationContext(), 1);
                }
            });
        }
        return mSim2ActivateLayout;
    }

    /**
     * Only a SIM in the READY state is queried for status; any other state shows the slot as
     * absent and logs status -1. The operator name is shown with no number, and the slot icon is
     * cleared in both cases.
     */
    private void updateSingleSimActivateView() {
        int simState = MiuiTelephonyManager.getSimState();
        SimActivateItemLayout itemLayout = getSim1ActivateLayout();
        int status = -1;
        if (simState == TelephonyManager.SIM_STATE_READY) {
            status = ActivateUtil.getSimActivateStatus(0);
            itemLayout.setSimInfo(MiuiTelephonyManager.getNetworkOperatorName(), null);
            updateActivateItemButton(itemLayout, status);
            itemLayout.setVisibility(View.VISIBLE);
        } else {
            itemLayout.simAbsent();
        }
        itemLayout.setSimIcon(null);
        Logger.i(TAG, "updateSingleSimActivateView: %s %s", status, simState);
    }

    private void updateSim1ActivateView() {
        MiuiSubscriptionManager.SimInfo simInfo = MiuiSubscriptionManager.getSimInfoForSlot(MiuiSubscriptionManager.SLOT_ID_1);
        SimActivateItemLayout itemLayout = getSim1ActivateLayout();
        itemLayout.setSimIcon(R.drawable.sim_icon_slot_1);
        final int status = ActivateUtil.getSimActivateStatus(0);
        setActivateItemLayoutInfo(itemLayout, simInfo, status);
        Logger.i(TAG, "updateSim1ActivateView: %s %s", status, simInfo);
    }

    private void updateSim2AvtivateView() {
        MiuiSubscriptionManager.SimInfo simInfo = MiuiSubscriptionManager.getSimInfoForSlot(MiuiSubscriptionManager.SLOT_ID_2);
        SimActivateItemLayout itemLayout = getSim2ActivateLayout();
        final int status = ActivateUtil.getSimActivateStatus(1);
        itemLayout.setSimIcon(R.drawable.sim_icon_slot_2);
        setActivateItemLayoutInfo(itemLayout, simInfo, status);
        Logger.i(TAG, "updateSim2AvtivateView: %s %s", status, simInfo);
    }

    private void setActivateItemLayoutInfo(SimActivateItemLayout itemLayout, MiuiSubscriptionManager.SimInfo simInfo,
            int status) {
        // A missing SimInfo means no card in the slot. When SimInfo is present, the row shows its
        // display name and number and is made visible.
        if (simInfo == null && itemLayout != null) {
            itemLayout.simAbsent();
        } else if (simInfo != null){
            itemLayout.setSimInfo(simInfo.displayName, simInfo.displayNumber);
            updateActivateItemButton(itemLayout, status);
            itemLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only status 1 leaves the button clickable. Example: -1 from an unready single SIM falls to
     * default and calls simAbsent, so no button text is set.
     */
    private void updateActivateItemButton(SimActivateItemLayout itemLayout, int status) {
        String buttonText = null;
        boolean buttonClickable = false;
        boolean simAbsent = false;
        switch (status) {
            case 1: // not verified
                buttonText = getResources().getString(R.string.quickly_verify);
                buttonClickable = true;
                break;

            case 2: // verifying
                buttonText = getResources().getString(R.string.verifying);
                break;

            case 3: // verified
                buttonText = getResources().getString(R.string.verified);
                break;

            default:
                simAbsent = true;
                break;
        }
        if (simAbsent) {
            itemLayout.simAbsent();
        } else {
            itemLayout.setButtonText(buttonText);
            itemLayout.setButtonClickable(buttonClickable);
        }
    }

    /**
     * In dual-SIM mode, index 1 redraws slot 2 and any other index redraws slot 1; in single-SIM
     * mode every event redraws the single view.
     */
    private class SimActivateStatusListenr implements ActivateStatusReceiver.ActivateStatusListener {
        @Override
        public void onActivateStatusChanged(int simIndex, ActivateStatusReceiver.Event event, Bundle bundle) {
            Logger.i(TAG, "simIndex = %s, event = %s", simIndex, event);
            if (mIsDualSim) {
                if (simIndex == 1) {
                    updateSim2AvtivateView();
                } else {
                    updateSim1ActivateView();
                }
            } else {
                updateSingleSimActivateView();
            }
        }
    }
}
