package com.zalronor.moboptimizer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the app as Android would and brings it to the dashboard, with external storage mounted.
 */
public abstract class AppTestBase {

    protected ActivityController<MainActivity2> controller;
    protected MainActivity2 activity;
    /** Exceptions that ended a worker thread; on a phone each one crashes the app. */
    protected final List<Throwable> workerCrashes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void mountExternalStorage() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> workerCrashes.add(e));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 blocks of 4 KiB, 250 of them available to apps.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        // FileProvider keeps its roots for good, but each test has external storage of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    protected MainActivity2 startToDashboard() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zalronor.moboptimizer", MainActivity2.class.getName());
        controller = Robolectric.buildActivity(MainActivity2.class, launcher).setup();
        activity = controller.get();
        idle(2500);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle(100);
        }
    }

    /** True once the RAM booster has logged a line that starts with the given text. */
    protected static boolean boosterLogged(String start) {
        return ShadowLog.getLogsForTag("RAMBooster").stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /** A tiny real APK made by aapt from a one-line manifest, as PackageManager can read it. */
    protected static File makeApk(File dir, String fileName, String packageName, String label) throws Exception {
        dir.mkdirs();
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        try (FileWriter writer = new FileWriter(manifest)) {
            writer.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + packageName + "\" android:versionName=\"1.0\"><application android:label=\"" + label + "\"/></manifest>");
        }
        File apk = new File(dir, fileName);
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) throw new AssertionError("aapt failed");
        return apk;
    }

    protected Fragment currentScreen() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected View screen() {
        return currentScreen().getView();
    }

    protected String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /** Every text the view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
