/*
 * Tests LivetalkSystem's data-version migration and its prompt rule. The first test sets the
 * stored version back to 0 by hand and calls checkDataVersion. Without the current-account flag,
 * the call only raises the version to 1. With the flag, it copies the signed-in id into the
 * activated account id. Once the version is raised, later calls keep the stored id, and an unknown
 * version is left as it is. The second test installs a phone package with support_livetalk
 * meta-data and checks getLivetalkStatus and isPrompt.
 */
package com.miui.milivetalk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.miui.livetalk.phone.call.CallSettingsUtil;
import com.miui.milivetalk.stub.SignInStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivetalkSystemTest {

    @Test
    public void versionZeroDataMovesTheCurrentAccountFlagToTheActivatedIdOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // The app's start has already raised fresh data to the current version.
        assertEquals(LivetalkSystem.CURRENT_DATA_VERSION, CallSettingsUtil.getDataVersion(app));
        SignInStandIn.signIn(app, "1001", "Nick", null);

        CallSettingsUtil.setDataVersion(app, 0);
        LivetalkSystem.checkDataVersion(app);
        assertNull(CallSettingsUtil.getActivatedAccountId(app));
        // The signed-in 1001 is not copied here because the flag was never set; only the version
        // moves.
        assertEquals(1, CallSettingsUtil.getDataVersion(app));

        CallSettingsUtil.setDataVersion(app, 0);
        LivetalkSystem.setCurrentAccountUseLivetalk(app, true);
        LivetalkSystem.checkDataVersion(app);
        assertEquals("1001", CallSettingsUtil.getActivatedAccountId(app));
        assertTrue(LivetalkSystem.isActivatedWithCurrentAccount(app));

        // Migrated once only; an unknown version is left as it is.
        LivetalkSystem.setActivatedAccountId(app, "3003");
        // The version is already 1 from the step above, so this call copies nothing and the 3003
        // set just before stays.
        LivetalkSystem.checkDataVersion(app);
        CallSettingsUtil.setDataVersion(app, 7);
        LivetalkSystem.checkDataVersion(app);
        assertEquals("3003", CallSettingsUtil.getActivatedAccountId(app));
        assertEquals(7, CallSettingsUtil.getDataVersion(app));
    }

    @Test
    public void promptNeedsAPhoneAppThatSupportsLivetalk() {
        Context app = RuntimeEnvironment.getApplication();
        // With no com.android.phone package installed, the status is 0 and no prompt is due.
        assertEquals(0, LivetalkSystem.getLivetalkStatus(app));
        assertFalse(LivetalkSystem.isPrompt(app));

        PackageInfo phone = new PackageInfo();
        phone.packageName = "com.android.phone";
        phone.applicationInfo = new ApplicationInfo();
        phone.applicationInfo.packageName = phone.packageName;
        phone.applicationInfo.metaData = new Bundle();
        phone.applicationInfo.metaData.putBoolean("support_livetalk", false);
        shadowOf(app.getPackageManager()).installPackage(phone);
        // A phone package carrying the support_livetalk key, here set to false, gives status 1 and
        // a prompt that stays pending until removePrompt clears it.
        assertEquals(1, LivetalkSystem.getLivetalkStatus(app));
        assertTrue(LivetalkSystem.isPrompt(app));
        LivetalkSystem.removePrompt(app);
        assertFalse(LivetalkSystem.isPrompt(app));
    }
}
