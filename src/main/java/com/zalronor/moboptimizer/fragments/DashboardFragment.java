/*
 * Shows the home dashboard: a storage gauge for external storage, and tiles that open the feature
 * screens through the hosting MainActivity2. When the view is built, StatFs figures for the
 * system, data and external partitions go into public byte fields. The gauge and labels are drawn
 * from those fields and a RefreshStorage event is posted. Each tile click shows an interstitial
 * and records a screen view. For some tiles a runtime permission or settings-access check runs
 * before a fragment is added. While started, a GetStorage event re-runs the storage measurement on
 * the main thread.
 */
package com.zalronor.moboptimizer.fragments;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalronor.moboptimizer.MainActivity2;
import com.zalronor.moboptimizer.MainApplication;
import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.events.GetStorage;
import com.zalronor.moboptimizer.events.RefreshStorage;
import com.zalronor.moboptimizer.utils.ArcProgressBarAnimation;
import com.zalronor.moboptimizer.utils.UtilsApp;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks on every dashboard tile itself, so one switch in onClick routes them all.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Page opened in a WebViewFragment by the recommended-apps tile; unlockUrl below plays the
     * same role for the network-unlock tile.
     */
    private String recommendUrl="https://www.partner.example/top_apps?utm_source=mobilebooster&utm_medium=Android";
    private String unlockUrl="https://www.partner.example?utm_source=mobilebooster&utm_medium=Android";
    private ArcProgress arc_progress;
    /**
     * Byte counts for the system, data and external partitions, written only by getStorageStatus;
     * each Used value is its Total minus its Free.
     */
    public long FreeInternalMemory,FreeOsMemory,FreeSdcardMemory,TotalSdcardMemory,TotalInternalMemory,TotalOsMemory,UsedSdcardMemory,UsedInternalMemory,UsedOsMemory;
    private Tracker mTracker;

    MainActivity2 mainActivity2;
    /**
     * No arguments are stored, so every instance starts the same and builds its state in
     * onCreateView.
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity2, or this cast throws when the fragment is attached.
        mainActivity2= (MainActivity2) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because setStorageStatus later looks up the storage
        // labels through it.
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initUI(view);
        handleClicks(view);
        return view;
    }

    /**
     * Order matters here: arc_progress must be found before getStorageStatus runs, because
     * setStorageStatus draws on it straight away.
     */
    private void initUI(View view) {
        arc_progress = view.findViewById(R.id.arc_progress);
        getStorageStatus();

        // Extra bottom padding of 170 dp keeps the content clear of a navigation bar when the
        // device has one.
        if(UtilsApp.hasNavBar(getActivity().getResources()))
        {
            int margin = UtilsApp.dpToPx(170);
            view.findViewById(R.id.layout_base).setPadding(0,0,0, margin);
        }

        // The tracker is taken after the storage gauge is drawn; it is only needed later, when a
        // tile click calls setScreenName.
        MainApplication application = (MainApplication) mainActivity2.getApplication();
        mTracker = application.getDefaultTracker();
    }

    private void handleClicks(View view) {
        view.findViewById(R.id.layout_app_manager).setOnClickListener(this);
        view.findViewById(R.id.layout_memory_booster).setOnClickListener(this);
        view.findViewById(R.id.layout_battery_saver).setOnClickListener(this);
        view.findViewById(R.id.layout_phone_info).setOnClickListener(this);
        view.findViewById(R.id.layout_app_recommend).setOnClickListener(this);
        view.findViewById(R.id.layout_network_unlock).setOnClickListener(this);
    }

    /**
     * Each case shows the interstitial first, then navigates or starts a permission check, then
     * records the screen name. The name is recorded even if the permission is later denied and no
     * screen opens.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.layout_app_manager:
                ((MainActivity2) getActivity()).showInterstitial();
                checkAppManagerPermissions();
                setScreenName("App Manager Screen");
                break;

            case R.id.layout_memory_booster:
                ((MainActivity2) getActivity()).showInterstitial();
                checkMemoryBoosterPermissions();
                setScreenName("Memory Booster Screen");
                break;

            case R.id.layout_app_recommend:
                ((MainActivity2) getActivity()).showInterstitial();
                ((MainActivity2) getActivity()).addFragment(WebViewFragment.newInstance(recommendUrl));
                setScreenName("Recommended app Screen");
                break;

            case R.id.layout_battery_saver:
                ((MainActivity2) getActivity()).showInterstitial();
                checkBatteryStatusPermissions();
                setScreenName("Battery Saver Screen");
                break;

            case R.id.layout_phone_info:
                ((MainActivity2) getActivity()).showInterstitial();
                checkPhoneInfoPermissions();
                setScreenName("Phone Info Screen");
                break;

            case R.id.layout_network_unlock:
                ((MainActivity2) getActivity()).showInterstitial();
                ((MainActivity2) getActivity()).addFragment(WebViewFragment.newInstance(unlockUrl));
                setScreenName("Network unlock Screen");
                break;
        }
    }

    /**
     * Asks for external-storage write access; only once it is granted is the activity's existing
     * applicationManagerNewFragment instance added.
     */
    private void checkAppManagerPermissions() {
        new PermissionWrapper.Builder(getContext())
                .addPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .addPermissionRationale("We need this permissions to access applications")
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        ((MainActivity2) getActivity()).addFragment(((MainActivity2)getActivity()).applicationManagerNewFragment);
                    }

                    // Denial is ignored, so the user simply stays on the dashboard.
                    @Override
                    public void onDenied(String permission) {

                    }
                })
                .build()
                .request();
    }

    private void checkMemoryBoosterPermissions() {
        new PermissionWrapper.Builder(getContext())
                .addPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .addPermissionRationale("We need this permissions to access files")
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        ((MainActivity2) getActivity()).addFragment(MemoryBoosterNewFragment.newInstance());
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                })
                .build()
                .request();
    }

    /**
     * From Android M on, changing system settings needs the user's special grant, so that is
     * checked first; older versions go straight to the do-not-disturb check.
     */
    private void checkBatteryStatusPermissions() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity().getApplicationContext())) {
                showBatteryPermissionsRationale();
            } else {
                checkDNDPermissions();
            }
        }
        else
        {
            checkDNDPermissions();
        }
    }

    /**
     * Second gate for the battery screen: from Android N on, notification policy access is also
     * required before BatterySaverNewFragment is added.
     */
    private void checkDNDPermissions() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !notificationManager.isNotificationPolicyAccessGranted()) {
            // OK opens the system policy-access page with no result handling here, so the battery
            // screen only opens on a later tap once access is granted. Calling
            // setCancelable(false) on the shown dialog means only its buttons dismiss it.
            new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.RationalDialogStyle))
                    .setMessage("We need this permission to access notification settings")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show().setCancelable(false);
        }
        else
        {
            ((MainActivity2) getActivity()).addFragment(BatterySaverNewFragment.newInstance());
        }
    }

    private void showBatteryPermissionsRationale() {
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.RationalDialogStyle))
                .setMessage("We need this permission to get access to some hardware settings to manage battery")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The package: URI opens the write-settings page for this app alone
                        // instead of the general list.
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                        // Request code 200 tags the return from that settings page.
                        startActivityForResult(intent, 200);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show().setCancelable(false);
    }

    /**
     * All three permissions must be granted before the phone info screen opens; a denial does
     * nothing.
     */
    private void checkPhoneInfoPermissions() {
        new PermissionWrapper.Builder(getContext())
                .addPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA})
                .addPermissionRationale("We need these permissions to show device info")
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        ((MainActivity2) getActivity()).addFragment(PhoneInfoFragmentNew.newInstance());
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                })
                .build()
                .request();
    }

    /**
     * Measures the system, data and external storage partitions with StatFs, stores the results,
     * updates the gauge and then posts RefreshStorage. That post happens even when external
     * storage isn't mounted.
     */
    private void getStorageStatus() {
        File pathOS = Environment.getRootDirectory();
        StatFs statOS = new StatFs(pathOS.getPath());
        File pathInternal = Environment.getDataDirectory();
        StatFs statInternal = new StatFs(pathInternal.getPath());
        File pathSdcard = Environment.getExternalStorageDirectory();
        StatFs statSdcard = new StatFs(pathSdcard.getPath());

        // The long-returning StatFs getters only exist from JELLY_BEAN_MR2, so older versions read
        // int counts instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int totalBlocksOS = statOS.getBlockCount();
            int blockSizeOS = statOS.getBlockSize();
            int availBlocksOS = statOS.getAvailableBlocks();
            // Both factors are widened before multiplying; for example 2,000,000 blocks of 4096
            // bytes is 8,192,000,000, far beyond the int limit of 2,147,483,647.
            TotalOsMemory = ((long) totalBlocksOS * (long) blockSizeOS);
            FreeOsMemory = ((long) availBlocksOS * (long) blockSizeOS);
            UsedOsMemory = TotalOsMemory - FreeOsMemory;

            int totalBlocksInternal = statInternal.getBlockCount();
            int blockSizeInternal = statInternal.getBlockSize();
            int availBlocksInternal = statInternal.getAvailableBlocks();
            TotalInternalMemory = ((long) totalBlocksInternal * (long) blockSizeInternal);
            FreeInternalMemory = ((long) availBlocksInternal * (long) blockSizeInternal);
            UsedInternalMemory = TotalInternalMemory - FreeInternalMemory;

            int totalBlocksSdcard = statSdcard.getBlockCount();
            int blockSizeSdcard = statSdcard.getBlockSize();
            int availBlocksSdcard = statSdcard.getAvailableBlocks();
            TotalSdcardMemory = ((long) totalBlocksSdcard * (long) blockSizeSdcard);
            FreeSdcardMemory = ((long) availBlocksSdcard * (long) blockSizeSdcard);
            UsedSdcardMemory = TotalSdcardMemory - FreeSdcardMemory;
        } else {
            TotalOsMemory = statOS.getBlockCountLong() * statOS.getBlockSizeLong();
            FreeOsMemory = statOS.getAvailableBlocksLong() * statOS.getBlockSizeLong();
            UsedOsMemory = TotalOsMemory - FreeOsMemory;

            TotalInternalMemory = statInternal.getBlockCountLong() * statInternal.getBlockSizeLong();
            FreeInternalMemory = statInternal.getAvailableBlocksLong() * statInternal.getBlockSizeLong();
            UsedInternalMemory = TotalInternalMemory - FreeInternalMemory;

            TotalSdcardMemory = statSdcard.getBlockCountLong() * statSdcard.getBlockSizeLong();
            FreeSdcardMemory = statSdcard.getAvailableBlocksLong() * statSdcard.getBlockSizeLong();
            UsedSdcardMemory = TotalSdcardMemory - FreeSdcardMemory;
        }
        // The fields must be filled before setStorageStatus reads them.
        setStorageStatus();
        // This fragment subscribes only to GetStorage, so the RefreshStorage it posts is meant for
        // other subscribers. When this runs from onCreateView, the fragment isn't registered yet
        // anyway.
        EventBus.getDefault().post(new RefreshStorage());
    }

    /**
     * The gauge and the free and total labels show only the external storage figures; the system
     * and data values are stored but not displayed here.
     */
    private void setStorageStatus() {

        try {
            // Gauge and labels are filled only when external storage is mounted; otherwise the
            // gauge is set to 0 and the labels keep their layout text.
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED);

            if (sdCardExist) {
                // Used share as a percentage, for example 24 GiB used of 32 GiB gives 75.0.
                final double progress = (double) UsedSdcardMemory / (double) TotalSdcardMemory * 100;
                Log.v("Debug", "Progress : " + progress);
                // With a maximum of 100, the percentage maps directly onto the arc.
                arc_progress.setMax(100);
                // The fill starts half a second after layout and runs from 0 to the percentage
                // over 300 ms. Failures inside the delayed task are only printed.
                arc_progress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArcProgressBarAnimation anim = new ArcProgressBarAnimation(arc_progress, 0, (float) progress);
                            anim.setDuration(300);
                            arc_progress.startAnimation(anim);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 500);
                ((TextView) view.findViewById(R.id.text_storage_free)).setText(humanReadableByteCount(FreeSdcardMemory));
                ((TextView) view.findViewById(R.id.text_storage_total)).setText(humanReadableByteCount(TotalSdcardMemory));
            } else {
                arc_progress.setProgress(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a byte count in powers of 1024 with one decimal place, for example 512 gives "512 B"
     * and 1536 gives "1.5 kB". The memory booster screen uses it too.
     */
    public static String humanReadableByteCount(long bytes) {
        int unit = 1024;
        // Any value below 1024, negative ones included, is printed as a plain byte count.
        if (bytes < unit) return bytes + " B";
        // The exponent is the whole number of 1024 steps in the value: log(1536)/log(1024) is
        // about 1.06, so exp is 1 and the prefix index is 0, giving "k".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = ("kMGTPE").charAt(exp - 1) + "";
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment receives GetStorage only between onStart and onStop; events posted while it
        // is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so re-measuring can safely update the gauge and labels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GetStorage event) {
        getStorageStatus();
    }

    /**
     * Every screen name gets a "Home-" prefix before the screen-view hit is sent.
     */
    private void setScreenName(String screenName) {
        mTracker.setScreenName("Home-"+ screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Sends queued local hits at once instead of waiting for the next scheduled dispatch.
        GoogleAnalytics.getInstance(getContext()).dispatchLocalHits();
    }
}
