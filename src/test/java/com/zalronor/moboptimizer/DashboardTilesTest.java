/*
 * Checks how dashboard tiles handle permissions and special access before they open a screen.
 * click() taps a tile and waits 100 ms; answerPermissionRequest() answers the activity's last
 * runtime permission request with one result for all its permissions. For the battery tile, write
 * settings access is checked first and notification policy access second. Each refusal shows a
 * dialog whose positive button starts the matching settings screen while the dashboard stays
 * current.
 */
package com.zalronor.moboptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.zalronor.moboptimizer.fragments.BatterySaverNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTilesTest extends AppTestBase {

    private void click(int tile) {
        activity.dashboardFragment.getView().findViewById(tile).performClick();
        idle(100);
    }

    private void answerPermissionRequest(int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every permission in the request gets the same result, so these tests never grant only
        // part of a request.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(100);
    }

    @Test
    public void tileStaysOnTheDashboardWhenItsPermissionIsRefused() {
        startToDashboard();
        click(R.id.layout_memory_booster);
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        assertSame(activity.dashboardFragment, currentScreen());
    }

    // The activity takes one permission request at a time, so the grant has a test of its own.
    @Test
    public void tileOpensItsScreenOnceItsPermissionIsGranted() {
        startToDashboard();
        click(R.id.layout_app_manager);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertSame(activity.applicationManagerNewFragment, currentScreen());
    }

    private Intent confirmDialogAndGetStarted() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void allowWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the app op for write settings access for this app's uid and package only.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void batteryTileAsksForWriteSettingsThenNotificationPolicyThenOpens() {
        startToDashboard();
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        click(R.id.layout_battery_saver);
        Intent intent = confirmDialogAndGetStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The data URI names this app's package, so the settings screen opens on this app's entry.
        assertEquals("package:com.zalronor.moboptimizer", intent.getDataString());
        assertSame(activity.dashboardFragment, currentScreen());

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        click(R.id.layout_battery_saver);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, confirmDialogAndGetStarted().getAction());
        assertSame(activity.dashboardFragment, currentScreen());

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        click(R.id.layout_battery_saver);
        assertTrue(currentScreen() instanceof BatterySaverNewFragment);
        // Null shows that, once both checks pass, the tile opens its screen without starting any
        // settings activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recommendedAppsTileLoadsItsPageAndReportsTheScreen() {
        startToDashboard();
        click(R.id.layout_app_recommend);
        WebView webView = (WebView) screen();
        assertEquals("https://www.partner.example/top_apps?utm_source=mobilebooster&utm_medium=Android",
                shadowOf(webView).getLastLoadedUrl());
        boolean reported = false;
        // Looks for the screen report in the lines logged under the analytics tag. Any matching
        // line sets reported, and |= keeps it set for the rest of the loop.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            reported |= item.msg.contains("Home-Recommended app Screen");
        }
        assertTrue(reported);
    }
}
