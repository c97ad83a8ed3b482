package com.zalronor.moboptimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest extends AppTestBase {

    private ShadowPackageManager packages;
    private File apk;

    private void install(String pkg, String label, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        packages.installPackage(info);
    }

    /** The app manager opened as the dashboard tile does, with Alpha (launchable, APK on disk) and Beta. */
    private RecyclerView open() throws Exception {
        startToDashboard();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        packages = shadowOf(activity.getPackageManager());
        apk = File.createTempFile("base", ".apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4, 42, 0, 7});
        install("com.example.alpha", "Alpha", apk.getPath());
        install("com.example.beta", "Beta", "/nonexistent/beta.apk");
        ComponentName main = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        activity.addFragment(activity.applicationManagerNewFragment);
        idle(100);
        return screen().findViewById(R.id.recycler_view_apps);
    }

    private void tap(RecyclerView list, String label, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(label)) {
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void listsInstalledApps() throws Exception {
        RecyclerView list = open();
        assertTrue(texts(list).containsAll(List.of("Alpha", "com.example.alpha", "Ver : 2.1", "Beta", "com.example.beta")));
    }

    @Test
    public void rowTapLaunchesTheAppOrToastsWithoutOne() throws Exception {
        RecyclerView list = open();
        tap(list, "Alpha", R.id.layout_base);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.alpha.Main", started.getComponent().getClassName());
        tap(list, "Beta", R.id.layout_base);
        assertEquals("Some error occurred, please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extractCopiesTheApkOrShowsTheFailureDialog() throws Exception {
        RecyclerView list = open();
        tap(list, "Alpha", R.id.image_extract);
        waitFor(() -> "Application Alpha has been saved".equals(ShadowToast.getTextOfLatestToast()));
        File copy = new File(new File(android.os.Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name)), "com.example.alpha_2.1.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));

        tap(list, "Beta", R.id.image_extract);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Application extraction failed"));
    }

    @Test
    public void shareStartsAChooserWhoseStreamOpensTheCopy() throws Exception {
        RecyclerView list = open();
        tap(list, "Alpha", R.id.image_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.android.package-archive", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Left open: closing it needs --add-opens java.base/java.io on Java 17.
        InputStream in = activity.getContentResolver().openInputStream(stream);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
    }

    @Test
    public void uninstallResultReloadsTheList() throws Exception {
        RecyclerView list = open();
        tap(list, "Beta", R.id.image_uninstall);
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.beta", uninstall.getDataString());
        packages.deletePackage("com.example.beta");
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        idle(100);
        assertFalse(texts(list).contains("Beta"));
        assertTrue(texts(list).contains("Alpha"));
    }
}
