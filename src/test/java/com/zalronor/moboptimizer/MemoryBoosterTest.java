/*
 * Tests the Memory Booster screen: its APK scan of external storage, deleting and installing found
 * files, the RAM boost dialog, and going back to the dashboard. scan() writes three APKs,
 * registers one package as installed, grants storage permission and opens the screen from its
 * tile. It then waits for the result list and keeps the files and the list in fields that each
 * test reads. The expected rows and totals leave out the APK carrying this app's own package name.
 */
package com.zalronor.moboptimizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.victor.loading.rotate.RotateLoading;
import com.zalronor.moboptimizer.fragments.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MemoryBoosterTest extends AppTestBase {

    /**
     * Set by scan(); the sizes of these two files make up the expected total.
     */
    private File installed, fresh;
    private RecyclerView list;

    /** Opens Memory Booster from its tile and waits for the scan's list. */
    private void scan() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        installed = makeApk(ext, "owned.apk", "com.example.owned", "Owned");
        // Placed in a subfolder, so the scan must look below the storage root to find it.
        fresh = makeApk(new File(ext, "Download"), "fresh.apk", "com.example.fresh", "Fresh");
        // Carries this app's package name; the tests expect it to be neither listed nor counted.
        makeApk(ext, "self.apk", "com.zalronor.moboptimizer", "Self");
        startToDashboard();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.owned";
        // Only com.example.owned is registered, which gives one Installed row and one Not
        // Installed row.
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.layout_memory_booster).performClick();
        idle(100);
        list = screen().findViewById(R.id.recycler_view_scan_result);
        // Rows are read only after the list has an adapter.
        waitFor(() -> list.getAdapter() != null);
        idle(100);
    }

    private String trash() {
        return text(R.id.text_trash_size);
    }

    @Test
    public void scanListsNotInstalledFirstWithTotalSize() throws Exception {
        scan();
        assertEquals(View.VISIBLE, screen().findViewById(R.id.layout_scan_result).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals(Arrays.asList("Fresh", "Ver : 1.0", "Not Installed"), texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Owned", "Ver : 1.0", "Installed"), texts(list.getChildAt(1)));
        assertEquals(DashboardFragment.humanReadableByteCount(installed.length() + fresh.length()), trash());
    }

    @Test
    public void deleteAsksThenOkRemovesFileRowAndSizeCancelKeeps() throws Exception {
        scan();
        String before = trash();
        list.getChildAt(0).findViewById(R.id.image_uninstall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(fresh.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(before, trash());

        // Not installed files come first, so row 0 is Fresh. OK deletes fresh.apk and leaves only
        // the Owned row.
        list.getChildAt(0).findViewById(R.id.image_uninstall).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(fresh.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("Owned", texts(list.getChildAt(0)).get(0));
        assertEquals(DashboardFragment.humanReadableByteCount(installed.length()), trash());
    }

    @Test
    public void installViewsApkThroughProvider() throws Exception {
        scan();
        list.getChildAt(0).findViewById(R.id.image_install).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.zalronor.moboptimizer.provider", intent.getData().getAuthority());
        // The read grant lets the viewing app open the content URI served by the app's provider.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void boostDialogKillsOtherProcessesAndShowsResult() throws Exception {
        scan();
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        // Two other processes plus this app's own. The shadow keeps only the last package whose
        // background processes were killed, so com.example.b there, together with the log line for
        // com.example.a, shows that both were handled.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.a"), process("com.example.b"),
                process("com.zalronor.moboptimizer")));
        screen().findViewById(R.id.button_boost_ram).performClick();
        idle(100);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_ram_booster_dialog");
        RotateLoading spinner = dialog.getView().findViewById(R.id.rotateloading);
        assertTrue(spinner.isStart());
        idle(3000);
        // The result title may arrive after the fixed idle, so the test also polls for it.
        waitFor(() -> "RAM Optimized".equals(texts(dialog.getView()).get(0)));
        assertFalse(spinner.isStart());
        assertEquals("com.example.b", shadowOf(am).getBackgroundPackage());
        assertTrue(ShadowLog.getLogsForTag("RAMBooster").stream().anyMatch(l -> l.msg.endsWith("of com.example.a")));
        // Robolectric's available memory doesn't change, so nothing was freed.
        assertEquals("Memory freed : 0 B", texts(dialog.getView()).get(1));
        dialog.getView().findViewById(R.id.button_ok).performClick();
        idle(100);
        // Passes whether the dialog was destroyed or only hidden.
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void turningThePhoneWhileTheDialogBoostsCrashesNothing() throws Exception {
        scan();
        screen().findViewById(R.id.button_boost_ram).performClick();
        idle(1000);
        // The activity is recreated once while the boost runs and again between the logged scan
        // and clean steps. The sleep gives worker threads time to end before workerCrashes is
        // checked.
        controller.recreate();
        idle(3000);
        waitFor(() -> boosterLogged("Scan finished"));
        controller.recreate();
        waitFor(() -> boosterLogged("Clean finished"));
        Thread.sleep(300);
        assertEquals(Collections.emptyList(), workerCrashes);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pkgList = new String[]{name};
        return info;
    }

    @Test
    public void comingBackScansAgainAndCountsEachApkOnce() throws Exception {
        scan();
        String total = trash();
        // Menu item 1 leaves the screen, and the back press returns to it and starts a new scan.
        // An equal total shows that files already counted are not added again.
        shadowOf(activity).clickMenuItem(1);
        idle(100);
        activity.onBackPressed();
        RecyclerView again = screen().findViewById(R.id.recycler_view_scan_result);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(total, trash());
    }

    @Test
    public void backReturnsToDashboardWhichMeasuresAgain() throws Exception {
        scan();
        // With Robolectric's 4096-byte blocks, 512 available blocks make 2 MB, the free text
        // expected once the dashboard measures again.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2048, 1024, 512);
        screen().findViewById(R.id.button_back).performClick();
        idle(100);
        assertSame(activity.dashboardFragment, currentScreen());
        assertEquals("2.0 MB", text(R.id.text_storage_free));
    }
}
