/*
 * Scans external storage for APK archives, lists them and shows their combined size. Building the
 * view starts a rotating animation. At the same time a background thread walks the storage tree,
 * collects an AppInfo for each readable archive that isn't this app, and sorts them. When the
 * thread finishes, a main-thread handler waits two seconds and then fills the RecyclerView and the
 * trash-size label. When the rotation ends, the scan layout is swapped for the results layout.
 * RefreshTrashSize events lower the shown total, and a button opens a non-cancelable RAM booster
 * dialog.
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

import com.an.customfontview.CustomTextView;
import com.zalronor.moboptimizer.MainActivity2;
import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.adapters.UnusedApkAdapterNew;
import com.zalronor.moboptimizer.customcomponents.AppInfo;
import com.zalronor.moboptimizer.events.RefreshTrashSize;
import com.zalronor.moboptimizer.utils.UtilsApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoryBoosterNewFragment extends Fragment {


    private View view;
    /**
     * Total bytes of the archives found by the last scan. The scan thread resets and fills it, and
     * RefreshTrashSize events lower it.
     */
    private long apkSize;
    private PackageManager packageManager;
    /**
     * Raw list of AppInfo entries, replaced with a fresh list at the start of every scan.
     */
    private ArrayList uninstalledApps;
    private UnusedApkAdapterNew unusedApkAdapter;
    private View boostButton;
    private RecyclerView recyclerView;

    public static MemoryBoosterNewFragment newInstance() {
        MemoryBoosterNewFragment fragment = new MemoryBoosterNewFragment();
        return fragment;
    }

    public MemoryBoosterNewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because the delayed handler task and the event handler
        // look up labels through it later.
        view = inflater.inflate(R.layout.fragment_memory_booster_new, container, false);
        initUI();
        return view;
    }

    private void initUI() {
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity2) getActivity()).goBack();
            }
        });

        if (UtilsApp.hasNavBar(getActivity().getResources())) {
            int margin = UtilsApp.dpToPx(170);
            view.findViewById(R.id.layout_base).setPadding(0, 0, 0, margin);
        }

        // The package manager is stored before the scan starts, because the background thread uses
        // it to parse archives.
        packageManager = getActivity().getPackageManager();
        recyclerView = view.findViewById(R.id.recycler_view_scan_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turning off nested scrolling lets the list scroll together with the surrounding layout.
        recyclerView.setNestedScrollingEnabled(false);
        startAnimations();
        handleRamBooster();
    }

    /**
     * Starts the visual scan and the real scan in parallel and connects them through a Handler.
     */
    private void startAnimations() {
        final View scanLayout = view.findViewById(R.id.layout_scan);
        final View scanResultLayout = view.findViewById(R.id.layout_scan_result);
        final View dottedCircle = view.findViewById(R.id.img_dotted_circle);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The results layout appears only when the rotation animation ends.
                scanLayout.setVisibility(View.GONE);
                scanResultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        dottedCircle.startAnimation(animation);

        // Built without an explicit Looper, so it binds to the thread that calls startAnimations,
        // here the main thread during onCreateView; its messages are therefore handled where views
        // can be touched.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The extra two-second delay keeps the scanning animation visible even when the
                // scan finishes quickly. Any exception, such as one raised after the fragment has
                // left its activity, is swallowed.
                dottedCircle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dottedCircle.clearAnimation();
                            // A new adapter is built from the list finished by the scan thread, so
                            // every scan shows its own results.
                            unusedApkAdapter = new UnusedApkAdapterNew(uninstalledApps, getActivity());
                            recyclerView.setAdapter(unusedApkAdapter);
                            ((CustomTextView) view.findViewById(R.id.text_trash_size)).setText(DashboardFragment.humanReadableByteCount(apkSize));
                        } catch (Exception e) {

                        }
                    }
                }, 2000);
            }
        };
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The list and total start empty for every scan. A scan still running for an
                // earlier view of this fragment finishes first, so two scans never fill the same
                // list and total, and the main thread reads them only after the thread signals.
                synchronized (MemoryBoosterNewFragment.this) {
                    uninstalledApps = new ArrayList<>();
                    apkSize = 0;
                    getUnusedAPK(Environment.getExternalStorageDirectory());
                    try {
                        // Compares the installed flags as text; for true/false values "false"
                        // sorts before "true", so archives whose package isn't installed come
                        // first. A failing sort is ignored and the unsorted order is kept.
                        Collections.sort(uninstalledApps, new Comparator<AppInfo>() {
                            @Override
                            public int compare(AppInfo o1, AppInfo o2) {
                                return ("" + o1.getInstalled()).compareTo("" + o2.getInstalled());
                            }
                        });
                    } catch (Exception e) {

                    }
                }
                // Signals the main thread only after the lock is released, so the list and total
                // are complete when the handler reads them.
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }


    /**
     * Depth-first walk that adds one AppInfo per parsable archive and adds each file's length to
     * apkSize. Every recursion level has its own catch, so an exception skips only the rest of the
     * directory where it happened.
     */
    private void getUnusedAPK(File dir) {
        try {
            final String apkPattern = ".apk";
            // listFiles returns null for unreadable paths and non-directories; those are skipped.
            File[] lst = dir.listFiles();
            if (lst != null) {
                for (int i = 0; i < lst.length; i++) {
                    if (lst[i].isDirectory()) {
                        getUnusedAPK(lst[i]);
                    } else {
                        if (lst[i].getName().endsWith(apkPattern)) {
                            String apkPath = lst[i].getAbsolutePath();
                            PackageInfo info = packageManager.getPackageArchiveInfo(apkPath, 0);
                            // Files that end in .apk but can't be parsed as archives are skipped
                            // and not counted.
                            if (info == null) {
                                continue;
                            }
                            // Point the archive's application info at the file so its label and icon can be loaded
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                info.applicationInfo.sourceDir = apkPath;
                                info.applicationInfo.publicSourceDir = apkPath;
                            }
                            // This app's own archive is never listed or counted.
                            if (!info.packageName.equals(getActivity().getPackageName())) {
                                // The size is added before the AppInfo is built, so it still
                                // counts when building the entry fails with an ordinary exception.
                                apkSize += lst[i].length();
                                try {
                                    AppInfo appInfo = new AppInfo(packageManager.getApplicationLabel(info.applicationInfo).toString(), info.packageName, info.versionName, packageManager.getApplicationIcon(info.applicationInfo), apkPath);
                                    appInfo.setInstalled(appInstalled(packageManager, info.packageName));
                                    uninstalledApps.add(appInfo);
                                } catch (OutOfMemoryError e) {
                                    // If loading the archive's icon runs out of memory, the entry
                                    // is kept with the platform's default app icon instead.
                                    AppInfo appInfo = new AppInfo(packageManager.getApplicationLabel(info.applicationInfo).toString(), info.packageName, info.versionName, getResources().getDrawable(android.R.drawable.sym_def_app_icon), apkPath);
                                    appInfo.setInstalled(appInstalled(packageManager, info.packageName));
                                    uninstalledApps.add(appInfo);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Reports whether the package is installed on the device: the lookup succeeds for installed
     * packages and throws NameNotFoundException otherwise.
     */
    private boolean appInstalled(PackageManager pm, String pkg) {
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void handleRamBooster() {
        boostButton = view.findViewById(R.id.button_boost_ram);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RamBoosterDialogFragment ramBoosterDialogFragment = new RamBoosterDialogFragment();
                // Non-cancelable, so back presses and outside touches don't close the dialog; it
                // has to dismiss itself.
                ramBoosterDialogFragment.setCancelable(false);
                ramBoosterDialogFragment.show(getActivity().getFragmentManager(), "fragment_ram_booster_dialog");
            }
        });
    }

    /**
     * Subscription is limited to the started state, so RefreshTrashSize events sent while stopped
     * are not applied to the total.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshTrashSize event) {
        try {
            // Subtracts the removed archive's size and redraws, for example 30 MB minus 10 MB
            // shows "20.0 MB".
            apkSize -= event.getApkSize();
            ((CustomTextView) view.findViewById(R.id.text_trash_size)).setText(DashboardFragment.humanReadableByteCount(apkSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
