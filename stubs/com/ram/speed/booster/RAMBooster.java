/*
 * Stand-in for the RAM booster library's RAMBooster: scans the running app processes and kills
 * the background ones through ActivityManager. Both the scan and the clean run on a new worker
 * thread, and the listeners are called on that thread.
 */
package com.ram.speed.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ram.speed.booster.interfaces.CleanListener;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class RAMBooster {

    private static final String TAG = "RAMBooster";

    private final Context context;
    private boolean debug;
    private ScanListener scanListener;
    private CleanListener cleanListener;
    private volatile List<ProcessInfo> scanned = new ArrayList<>();

    public RAMBooster(Context context) {
        this.context = context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setCleanListener(CleanListener cleanListener) {
        this.cleanListener = cleanListener;
    }

    /**
     * Lists the running processes other than this app's own; system apps are left out unless
     * includeSystem is true.
     */
    public void startScan(final boolean includeSystem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                log("Scan started, includeSystem=" + includeSystem);
                if (scanListener != null)
                    scanListener.onStarted();

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);

                String ownPackage = context.getPackageName();
                List<ProcessInfo> found = new ArrayList<>();
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        String[] packages = packagesOf(process);
                        if (isOwn(process.processName, packages, ownPackage)) {
                            log("Skipping own process " + process.processName);
                            continue;
                        }
                        if (!includeSystem && isSystem(packages)) {
                            log("Skipping system process " + process.processName);
                            continue;
                        }
                        log("Found process " + process.processName);
                        found.add(new ProcessInfo(process.processName, packages));
                    }
                }
                scanned = found;

                log("Scan finished: " + found.size() + " processes, available " + memoryInfo.availMem + " of " + memoryInfo.totalMem);
                if (scanListener != null)
                    scanListener.onFinished(memoryInfo.availMem, memoryInfo.totalMem, found);
            }
        }).start();
    }

    /** Kills the background processes of every package the last scan found. */
    public void startClean() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                log("Clean started");
                if (cleanListener != null)
                    cleanListener.onStarted();

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ProcessInfo process : scanned) {
                    for (String packageName : process.getPackageNames()) {
                        log("Killing background processes of " + packageName);
                        activityManager.killBackgroundProcesses(packageName);
                    }
                }

                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                log("Clean finished, available " + memoryInfo.availMem + " of " + memoryInfo.totalMem);
                if (cleanListener != null)
                    cleanListener.onFinished(memoryInfo.availMem, memoryInfo.totalMem);
            }
        }).start();
    }

    /** The process's package list, or the package part of its name when it reports none. */
    private static String[] packagesOf(ActivityManager.RunningAppProcessInfo process) {
        if (process.pkgList != null && process.pkgList.length > 0)
            return process.pkgList;
        String name = process.processName;
        int colon = name.indexOf(':');
        return new String[]{colon >= 0 ? name.substring(0, colon) : name};
    }

    private static boolean isOwn(String processName, String[] packages, String ownPackage) {
        if (ownPackage.equals(processName) || processName.startsWith(ownPackage + ":"))
            return true;
        for (String packageName : packages) {
            if (ownPackage.equals(packageName))
                return true;
        }
        return false;
    }

    /** True when any of the packages is a system app; a package that can't be looked up is not. */
    private boolean isSystem(String[] packages) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packages) {
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed as far as the package manager knows: not a system app.
            }
        }
        return false;
    }

    private void log(String message) {
        if (debug)
            Log.d(TAG, message);
    }
}
