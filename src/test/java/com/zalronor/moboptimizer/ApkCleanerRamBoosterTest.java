package com.zalronor.moboptimizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalronor.moboptimizer.fragments.APKCleanerFragment;
import com.zalronor.moboptimizer.fragments.RamBoosterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import nl.dionsegijn.konfetti.KonfettiView;

@RunWith(RobolectricTestRunner.class)
public class ApkCleanerRamBoosterTest extends AppTestBase {

    private void openFromMenu(int item) {
        shadowOf(activity).clickMenuItem(item);
        idle(100);
    }

    @Test
    public void menuEntriesOpenEachScreen() {
        startToDashboard();
        openFromMenu(1);
        assertTrue(currentScreen() instanceof APKCleanerFragment);
        openFromMenu(2);
        assertTrue(currentScreen() instanceof RamBoosterFragment);
    }

    @Test
    public void scanListsApkWithInstallStateAndDeleteOkRemovesFileAndRow() throws Exception {
        File apk = makeApk(new File(Environment.getExternalStorageDirectory(), "Download"), "tool.apk", "com.example.tool", "Tool");
        startToDashboard();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tool";
        shadowOf(activity.getPackageManager()).installPackage(info);
        openFromMenu(1);
        screen().findViewById(R.id.button_scan).performClick();
        assertEquals(View.GONE, screen().findViewById(R.id.layout_scan_button).getVisibility());
        assertEquals(View.VISIBLE, screen().findViewById(R.id.layout_scan).getVisibility());
        RecyclerView list = screen().findViewById(R.id.recycler_view_scan_result);
        waitFor(() -> list.getAdapter() != null);
        idle(100);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.layout_scan_result).getVisibility());
        assertEquals(Arrays.asList("Tool(1.0)", "com.example.tool", "Installed"), texts(list.getChildAt(0)));

        list.getChildAt(0).findViewById(R.id.image_uninstall).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Are you sure you want to delete this APK file?"));
        clickText(dialog, "OK");
        idle(100);
        assertFalse(apk.exists());
        assertEquals(0, list.getChildCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingBeforeTheCleanEndsCrashesNothing() throws Exception {
        startToDashboard();
        openFromMenu(2);
        screen().findViewById(R.id.button_boost_ram).performClick();
        waitFor(() -> boosterLogged("Scan finished"));
        activity.onBackPressed();
        waitFor(() -> boosterLogged("Clean finished"));
        Thread.sleep(300);
        assertEquals(Collections.emptyList(), workerCrashes);
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void boostKillsRunningPackageThenDoneStateWithConfettiAndRevert() throws Exception {
        startToDashboard();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.game:remote";
        process.pkgList = new String[]{"com.example.game"};
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Arrays.asList(process));
        openFromMenu(2);
        View button = screen().findViewById(R.id.button_boost_ram);
        KonfettiView konfetti = screen().findViewById(R.id.viewKonfetti);
        button.performClick();
        assertFalse(button.isClickable());
        waitFor(konfetti::isActive);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertFalse(button.isClickable());
        idle(5000);
        assertTrue(button.isClickable());
    }
}
