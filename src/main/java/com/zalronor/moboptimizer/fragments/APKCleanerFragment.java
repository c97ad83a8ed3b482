/*
 * Finds APK files on external storage and shows them in a RecyclerView. Either scan button starts
 * a bar animation, resets the shared result list and starts a worker thread. That thread walks the
 * storage tree and parses each .apk through PackageManager into an AppInfo marked installed or
 * not. When the walk ends, the thread messages a Handler, which two seconds later stops the
 * animation and attaches a new UnusedApkAdapter over the collected list. When the animation ends,
 * the scan layout gives way to the result layout. initUI must run before any scan because it sets
 * packageManager and the layouts.
 */
package com.zalronor.moboptimizer.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.adapters.UnusedApkAdapter;
import com.zalronor.moboptimizer.customcomponents.AppInfo;

import java.io.File;
import java.util.ArrayList;

public class APKCleanerFragment extends Fragment {
    private LinearLayout scanLayout, scanButtonLayout;
    private RelativeLayout scanResultLayout;
    private PackageManager packageManager;
    /**
     * Filled by the worker thread during a scan and replaced with a fresh list when each scan
     * starts; despite the name it holds every parseable APK, installed or not.
     */
    private ArrayList uninstalledApps;
    private RecyclerView recyclerView;
    private UnusedApkAdapter unusedApkAdapter;


    /**
     * Creates the fragment with no arguments, the same as calling the public constructor.
     */
    public static APKCleanerFragment newInstance() {
        APKCleanerFragment fragment = new APKCleanerFragment();
        return fragment;
    }

    public APKCleanerFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apk_cleaner, container, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View view){
        // Cached here because getUnusedAPK, running on the worker thread, needs it to parse
        // archives and to check installs.
        packageManager = getActivity().getPackageManager();

        scanLayout = view.findViewById(R.id.layout_scan);
        scanButtonLayout = view.findViewById(R.id.layout_scan_button);
        scanResultLayout = view.findViewById(R.id.layout_scan_result);

        // Starting state: only the scan button shows until a scan begins.
        scanButtonLayout.setVisibility(LinearLayout.VISIBLE);
        scanLayout.setVisibility(LinearLayout.GONE);
        scanResultLayout.setVisibility(LinearLayout.GONE);

        recyclerView = view.findViewById(R.id.recycler_view_scan_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both buttons run the same scan, and because each scan builds a new list, scanning again
        // drops the previous results.
        view.findViewById(R.id.button_scan_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanAnimation();
            }
        });
        view.findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanAnimation();
            }
        });

    }

    private void startScanAnimation(){
        // A new list per scan keeps earlier results out, and the adapter only receives it after
        // the walk has finished.
        uninstalledApps = new ArrayList<AppInfo>();
        scanButtonLayout.setVisibility(LinearLayout.GONE);
        scanResultLayout.setVisibility(LinearLayout.GONE);
        scanLayout.setVisibility(LinearLayout.VISIBLE);
        final View bar = scanLayout.findViewById(R.id.layout_bar);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scan);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bar.setVisibility(LinearLayout.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On animation end the progress views hide and the result layout appears in their
                // place.
                scanLayout.setVisibility(LinearLayout.GONE);
                bar.setVisibility(LinearLayout.GONE);
                scanResultLayout.setVisibility(LinearLayout.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        bar.startAnimation(anim);
        // Built on the thread that handles the click, so handleMessage runs on the UI thread and
        // may touch views.
        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // Waits 2000 ms after the scan finishes before stopping the bar and showing the
                // list, so the animation keeps running for two seconds past the end of the walk.
                bar.postDelayed(new Runnable() {

                    public void run() {

                        try {
                            bar.clearAnimation();
                            // Builds a new adapter each scan over the list the worker filled.
                            unusedApkAdapter = new UnusedApkAdapter(uninstalledApps, getActivity());
                            recyclerView.setAdapter(unusedApkAdapter);
                        } catch (Exception e) {}
                    }
                }, 2000);
            }
        };
        // The walk runs off the UI thread because it recurses through all of external storage and
        // parses every APK; the empty message only signals that it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getUnusedAPK(Environment.getExternalStorageDirectory());
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    // Recursively collects every .apk file found below the given directory.
    private void getUnusedAPK(File fileDirectory){
        String apkPath;
        final String APK_PATTERN = ".apk";
        File[] listFile = fileDirectory.listFiles();

        // listFiles gives null for a directory that cannot be read, so such a directory is skipped
        // instead of recursed into.
        if(listFile!=null){
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    getUnusedAPK(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(APK_PATTERN)) {
                        apkPath = listFile[i].getAbsolutePath();

                        // Parses the archive without installing it; a file named .apk that is not
                        // a valid package yields null and is skipped.
                        PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, 0);
                        if (info == null) {
                            continue;
                        }

                        // Points the parsed ApplicationInfo at the archive so that the label and
                        // icon lookups below load resources from this file.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            info.applicationInfo.sourceDir       = apkPath;
                            info.applicationInfo.publicSourceDir = apkPath;
                        }
                        try {
                            AppInfo appInfo = new AppInfo(packageManager.getApplicationLabel(info.applicationInfo).toString(),
                                    info.packageName,
                                    info.versionName,
                                    packageManager.getApplicationIcon(info.applicationInfo),
                                    apkPath);
                            // Every parsed APK is added, and the installed flag tells apart, for
                            // example, a copy of an app already on the device from one that is
                            // not.
                            appInfo.setInstalled(appInstalled(packageManager, info.packageName));
                            uninstalledApps.add(appInfo);
                        } catch (OutOfMemoryError e) {
                            // If loading the icon runs out of memory, the entry is still added,
                            // using the platform's default app icon.
                            AppInfo appInfo = new AppInfo(packageManager.getApplicationLabel(info.applicationInfo).toString(),
                                    info.packageName,
                                    info.versionName,
                                    getResources().getDrawable(android.R.drawable.sym_def_app_icon),
                                    apkPath);
                            appInfo.setInstalled(appInstalled(packageManager, info.packageName));
                            uninstalledApps.add(appInfo);
                        }catch (Exception e){
                            // Any other failure drops only this file, and the loop goes on to the
                            // next entry.
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

    }

    private boolean appInstalled(PackageManager pm, String packagename){
        boolean installed = false;
        try {
            // Throws NameNotFoundException when no package with this name is installed, which
            // leaves the result false; an installed name returns normally and gives true.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch( android.content.pm.PackageManager.NameNotFoundException e ) {
            installed = false;
        }
        return installed;
    }



}
