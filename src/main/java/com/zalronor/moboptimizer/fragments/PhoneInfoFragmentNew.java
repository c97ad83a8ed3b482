/*
 * Fills a device-information screen with build properties, core count and CPU clock from the
 * kernel's sysfs files, camera megapixels, cell signal, and four usage bars for OS, internal
 * storage, external storage and RAM. onCreateView inflates the layout, keeps the root in the view
 * field and calls initUI, which runs each handle method in turn on the main thread. The OS and
 * storage figures are read from fields of the hosting MainActivity2's dashboardFragment, so they
 * show whatever that fragment last computed, while RAM comes straight from ActivityManager. Camera
 * sizes are read off the main thread by an AsyncTask that writes back into the stored view, and
 * each bar animates from 0 after a 500 ms delay.
 */
package com.zalronor.moboptimizer.fragments;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.an.customfontview.CustomTextView;
import com.zalronor.moboptimizer.MainActivity2;
import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.utils.RoundProgressBarAnimation;
import com.zalronor.moboptimizer.utils.UtilsApp;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Scanner;
import java.util.regex.Pattern;

public class PhoneInfoFragmentNew extends Fragment {
    /**
     * Kept as a field so that CameraDetailAsyncTask, which finishes after initUI has returned, can
     * still reach the camera text views.
     */
    private View view;

    /**
     * Takes no arguments; every value shown is read from the device or the host activity when the
     * view is created.
     */
    public static PhoneInfoFragmentNew newInstance() {
        PhoneInfoFragmentNew fragment = new PhoneInfoFragmentNew();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching to the container and fills every section before returning, so
     * only the camera texts and the delayed bar animations arrive later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_phone_info_new, container, false);
        initUI(view);
        return view;
    }


    private void initUI(View view) {
        // The back button casts the host to MainActivity2 when clicked; the storage sections make
        // the same cast but catch a failure, leaving their views at layout defaults.
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity2) getActivity()).goBack();
            }
        });

        // With a navigation bar present, the base layout gets 170 dp of bottom padding; without
        // one, its padding is left untouched.
        if (UtilsApp.hasNavBar(getActivity().getResources()))
            view.findViewById(R.id.layout_base).setPadding(0, 0, 0, UtilsApp.dpToPx(170));

        // handleDeviceInfo and handleSignalStrength catch nothing, so an exception escaping them
        // leaves the later sections unfilled, while the OS, ROM, SD card and RAM sections catch
        // and log their own failures.
        handleDeviceName(view);
        handleDeviceInfo(view);
        handleSignalStrength(view);
        handleOS(view);
        handleRom(view);
        handleSdCard(view);
        handleRam(view);
    }

    /**
     * Appending "" turns the SDK int and any null Build field into text, a null showing as "null".
     * The clock line parses the kHz string from getCpuFreq and divides by 1000 with integer
     * division, so "1843200" shows as "1843 MHZ" and the "0" fallback as "0 MHZ".
     */
    private void handleDeviceInfo(View view) {
        ((CustomTextView) view.findViewById(R.id.text_info_serial)).setText(Build.SERIAL + "");
        ((CustomTextView) view.findViewById(R.id.text_info_brand)).setText(Build.BRAND + "");
        ((CustomTextView) view.findViewById(R.id.text_info_version)).setText(Build.VERSION.RELEASE + "");
        ((CustomTextView) view.findViewById(R.id.text_info_sdk)).setText(Build.VERSION.SDK_INT + "");
        ((CustomTextView) view.findViewById(R.id.text_info_fingerprint)).setText(Build.FINGERPRINT + "");
        ((CustomTextView) view.findViewById(R.id.text_info_hardware)).setText(Build.HARDWARE + "");
        ((CustomTextView) view.findViewById(R.id.text_info_core)).setText(getNumCores() + "");
        ((CustomTextView) view.findViewById(R.id.text_info_cpu_freq)).setText((Integer.parseInt(getCpuFreq()) / 1000) + " MHZ");
        ((CustomTextView) view.findViewById(R.id.text_info_firmware)).setText(Build.ID + "");

        // Opening cameras is slow, so their sizes are read in the background; the two camera
        // fields show their layout text until the task ends.
        new CameraDetailAsyncTask().execute();
    }

    /**
     * Produces {back, front} megapixels from getCameraResolutionInMp, or null when a camera fails
     * to open; a facing with no camera arrives as -1 and is shown as "-1.0 MP".
     */
    private class CameraDetailAsyncTask extends AsyncTask<Void, Void, float[]> {
        @Override
        protected float[] doInBackground(Void... voids) {
            // A camera that can't be opened, e.g. one held by another app, gives no result.
            try {
                return getCameraResolutionInMp();
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(float[] floats) {
            // Any exception while writing the camera text, as with no result, is ignored, so those
            // two fields keep their layout defaults.
            try {
                ((CustomTextView) view.findViewById(R.id.text_info_front_cam)).setText(floats[1] + " MP");
                ((CustomTextView) view.findViewById(R.id.text_info_back_cam)).setText(floats[0] + " MP");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns one entry per core, index i holding cpu i's scaling_cur_freq value. getNumCores is
     * re-run for each loop test, and the first core whose file can't be read or parsed aborts the
     * whole call with the wrapped exception.
     */
    public int[] getCPUFrequencyCurrent() throws Exception {

        int[] output = new int[getNumCores()];

        for (int i = 0; i < getNumCores(); i++) {
            output[i] = readSystemFileAsInt("/sys/devices/system/cpu/cpu" + String.valueOf(i)
                    + "/cpufreq/scaling_cur_freq");
        }

        return output;
    }

    /**
     * Reads the file by running cat as a child process and parsing its whole output. Any failure,
     * from starting the process to a non-numeric value, is rethrown wrapped in a plain Exception,
     * so the cause is reached through getCause.
     */
    private int readSystemFileAsInt(String pSystemFile) throws Exception {

        try {
            ProcessBuilder pb = new ProcessBuilder("/system/bin/cat", pSystemFile);
            Process process = pb.start();

            // readFully drops line breaks, so output such as "998400" followed by a newline parses
            // as 998400, while empty output makes parseInt throw.
            String content = readFully(process.getInputStream());
            return Integer.parseInt(content);

        } catch (Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Joins every line with its terminator removed, so the two lines "12" and "34" come back as
     * "1234"; it blocks until the stream reaches its end.
     */
    public final static String readFully(InputStream pInputStream) throws IOException {

        StringBuilder sb = new StringBuilder();
        Scanner sc = new Scanner(pInputStream);

        while (sc.hasNextLine()) {
            sb.append(sc.nextLine());
        }

        return sb.toString();
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose whole name matches, so cpu0 to cpu7 count
     * as eight while cpufreq and cpuidle are skipped.
     */
    private int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        // If the directory can't be listed, listFiles returns null and reading its length throws a
        // NullPointerException, which the catch turns into 1.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            //Print exception
            e.printStackTrace();
            //Default to return 1 core
            return 1;
        }
    }

    /**
     * Returns the first line of cpu0's max frequency in kHz, or "0" if the file can't be read or
     * is empty.
     * Only cpu0 is consulted.
     */
    private String getCpuFreq() {

        // Starts as "0" so that a missing or unreadable file still hands handleDeviceInfo a string
        // that parses.
        String cpuMaxFreq = "0";
        try {
            RandomAccessFile reader =
                    new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String line = reader.readLine();
            if (line != null && !line.isEmpty())
                cpuMaxFreq = line;
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuMaxFreq;
    }

    private void handleDeviceName(View view) {
        // Only the manufacturer is upper-cased, so manufacturer "acme" with model "X1" reads "ACME
        // X1".
        String deviceName = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;
        ((CustomTextView) view.findViewById(R.id.text_phone_name)).setText(deviceName);
    }

    /**
     * If the host is not MainActivity2 or its dashboardFragment is null, the cast or field read
     * throws, the catch logs it, and the texts and bar keep their layout defaults.
     */
    private void handleOS(View view) {
        try {

            final long UsedMemory = ((MainActivity2) getActivity()).dashboardFragment.UsedOsMemory;
            long TotalMemory = ((MainActivity2) getActivity()).dashboardFragment.TotalOsMemory;
            long FreeMemory = ((MainActivity2) getActivity()).dashboardFragment.FreeOsMemory;

            ((CustomTextView) view.findViewById(R.id.text_os_total)).setText("Total : " + DashboardFragment.humanReadableByteCount(TotalMemory));
            ((CustomTextView) view.findViewById(R.id.text_os_storage_info)).setText("Used : " + DashboardFragment.humanReadableByteCount(UsedMemory) + "    Free : " + DashboardFragment.humanReadableByteCount(FreeMemory));


            final RoundCornerProgressBar progressView = view.findViewById(R.id.progress_os);

            // Percent used as a double, e.g. 3 GB used of 4 GB gives 75.0; a total of 0 gives NaN,
            // or infinity when used is above 0, and that value reaches the animation cast to
            // float.
            final double progress = ((double) UsedMemory / (double) TotalMemory) * 100;
            // The bar animates for 300 ms from 0 to the percentage, 500 ms after this call; the
            // Runnable needs its own catch because it runs after this method's try has ended.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RoundProgressBarAnimation anim = new RoundProgressBarAnimation(progressView, 0, (float) progress);
                        anim.setDuration(300);
                        progressView.startAnimation(anim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same steps as handleOS, using the dashboard's internal-storage fields and the
     * progress_rom bar.
     */
    private void handleRom(View view) {

        try {

            final long UsedMemory = ((MainActivity2) getActivity()).dashboardFragment.UsedInternalMemory;
            long TotalMemory = ((MainActivity2) getActivity()).dashboardFragment.TotalInternalMemory;
            long FreeMemory = ((MainActivity2) getActivity()).dashboardFragment.FreeInternalMemory;

            ((CustomTextView) view.findViewById(R.id.text_rom_total)).setText("Total : " + DashboardFragment.humanReadableByteCount(TotalMemory));
            ((CustomTextView) view.findViewById(R.id.text_rom_storage_info)).setText("Used : " + DashboardFragment.humanReadableByteCount(UsedMemory) + "    Free : " + DashboardFragment.humanReadableByteCount(FreeMemory));


            final RoundCornerProgressBar progressView = view.findViewById(R.id.progress_rom);

            final double progress = ((double) UsedMemory / (double) TotalMemory) * 100;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RoundProgressBarAnimation anim = new RoundProgressBarAnimation(progressView, 0, (float) progress);
                        anim.setDuration(300);
                        progressView.startAnimation(anim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Follows the same steps as handleOS, using the dashboard's SD card fields; if these are all
     * 0, the percentage is NaN, as in handleOS.
     */
    private void handleSdCard(View view) {

        try {

            final long UsedMemory = ((MainActivity2) getActivity()).dashboardFragment.UsedSdcardMemory;
            long TotalMemory = ((MainActivity2) getActivity()).dashboardFragment.TotalSdcardMemory;
            long FreeMemory = ((MainActivity2) getActivity()).dashboardFragment.FreeSdcardMemory;

            ((CustomTextView) view.findViewById(R.id.text_ext_storage_total)).setText("Total : " + DashboardFragment.humanReadableByteCount(TotalMemory));
            ((CustomTextView) view.findViewById(R.id.text_ext_storage_info)).setText("Used : " + DashboardFragment.humanReadableByteCount(UsedMemory) + "    Free : " + DashboardFragment.humanReadableByteCount(FreeMemory));


            final RoundCornerProgressBar progressView = view.findViewById(R.id.progress_ext_storage);

            final double progress = ((double) UsedMemory / (double) TotalMemory) * 100;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RoundProgressBarAnimation anim = new RoundProgressBarAnimation(progressView, 0, (float) progress);
                        anim.setDuration(300);
                        progressView.startAnimation(anim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads RAM directly rather than from the dashboard: used is total minus available, so 4 GB
     * total with 1.5 GB available shows 2.5 GB used and a bar at 62.5.
     */
    private void handleRam(View view) {
        // init memory
        try {
            MemoryInfo mi = new MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            long TotalMemory = mi.totalMem;
            long FreeMemory = mi.availMem;
            final long UsedMemory = (TotalMemory - FreeMemory);

            ((CustomTextView) view.findViewById(R.id.text_ram_total)).setText("Total : " + DashboardFragment.humanReadableByteCount(TotalMemory));
            ((CustomTextView) view.findViewById(R.id.text_ram_storage_info)).setText("Used : " + DashboardFragment.humanReadableByteCount(UsedMemory) + "    Free : " + DashboardFragment.humanReadableByteCount(FreeMemory));


            final RoundCornerProgressBar progressView = view.findViewById(R.id.progress_ram);

            final double progress = ((double) UsedMemory / (double) TotalMemory) * 100;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RoundProgressBarAnimation anim = new RoundProgressBarAnimation(progressView, 0, (float) progress);
                        anim.setDuration(300);
                        progressView.startAnimation(anim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Text and bar use different readings. The text shows the dBm taken now, while the bar reads
     * the signal level 500 ms later and multiplies it by 10, so the platform's 0 to 4 level scale
     * becomes 0 to 40, e.g. level 3 draws 30.
     */
    private void handleSignalStrength(View view) {

        // Only the delayed level read is inside a catch; an exception from the immediate dBm read
        // reaches initUI.
        final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int strength = getSignalStrength(telephonyManager);
        final RoundCornerProgressBar progressView = view.findViewById(R.id.progress_signal_strength);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Integer strength = getSignalLevel(telephonyManager);
                    strength = strength * 10;
                    RoundProgressBarAnimation anim = new RoundProgressBarAnimation(progressView, 0, strength);
                    anim.setDuration(300);
                    progressView.startAnimation(anim);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 500);


        ((CustomTextView) view.findViewById(R.id.text_signal_strength_info)).setText("Current Signal Strength : " + strength + " dbm");


    }

    /**
     * Reads only the first entry of getAllCellInfo. Returns 0 when the manager is null, the list
     * is null or empty, or the first cell is of another kind, such as CDMA or NR.
     */
    private int getSignalStrength(TelephonyManager telephonyManager) {


        // Stays 0, shown as "0 dbm", when none of the branches below match.
        int signalstrength = 0;

        // getAllCellInfo is called again for each check and cast, so each call asks the telephony
        // service afresh.
        if (telephonyManager != null && telephonyManager.getAllCellInfo() != null && telephonyManager.getAllCellInfo().size() != 0) {

            if (telephonyManager.getAllCellInfo().get(0) instanceof CellInfoLte) {

                CellInfoLte cellInfoLte =
                        (CellInfoLte) telephonyManager.getAllCellInfo().get(0);
                CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                signalstrength = cellSignalStrengthLte.getDbm();

            } else if (telephonyManager.getAllCellInfo().get(0) instanceof CellInfoGsm) {
                CellInfoGsm cellInfoGsm = (CellInfoGsm) telephonyManager.getAllCellInfo().get(0);
                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                signalstrength = cellSignalStrengthGsm.getDbm();

            } else if (telephonyManager.getAllCellInfo().get(0) instanceof CellInfoWcdma) {
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) telephonyManager.getAllCellInfo().get(0);
                CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                signalstrength = cellSignalStrengthWcdma.getDbm();

            }

        }

        return signalstrength;

    }

    /**
     * Same selection as getSignalStrength, but returns the signal bar level instead of dBm; 0 when
     * no LTE, GSM or WCDMA cell info is available.
     */
    private int getSignalLevel(TelephonyManager telephonyManager) {


        // Stays 0 when no branch matches, which the bar then draws as 0.
        int signalLevel = 0;

        if (telephonyManager != null && telephonyManager.getAllCellInfo() != null && telephonyManager.getAllCellInfo().size() != 0) {

            if (telephonyManager.getAllCellInfo().get(0) instanceof CellInfoLte) {

                CellInfoLte cellInfoLte =
                        (CellInfoLte) telephonyManager.getAllCellInfo().get(0);
                CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                signalLevel = cellSignalStrengthLte.getLevel();

            } else if (telephonyManager.getAllCellInfo().get(0) instanceof CellInfoGsm) {
                CellInfoGsm cellInfoGsm = (CellInfoGsm) telephonyManager.getAllCellInfo().get(0);
                CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                signalLevel = cellSignalStrengthGsm.getLevel();

            } else if (telephonyManager.getAllCellInfo().get(0) instanceof CellInfoWcdma) {
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) telephonyManager.getAllCellInfo().get(0);
                CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                signalLevel = cellSignalStrengthWcdma.getLevel();
            }

        }

        return signalLevel;

    }

    /**
     * Opens each camera in turn, scans its supported picture sizes for the largest pixel count and
     * releases it. Back and front keep separate maxima across all cameras of that facing, so with
     * two back cameras the larger wins. Megapixels are pixels divided by one million, e.g. 4000 x
     * 3000 gives 12.0. Camera.open throws a RuntimeException for a camera in use, which
     * CameraDetailAsyncTask catches.
     */
    public float[] getCameraResolutionInMp() {
        int noOfCameras = Camera.getNumberOfCameras();
        float maxResolution = -1f;
        float maxResolutionFront = -1f;
        // Starting at -1 lets the first positive product replace them and leaves -1 for a facing
        // that has no camera.
        long pixelCount = -1;
        long pixelCountFront = -1;

        for (int i = 0; i < noOfCameras; i++) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                Camera camera = Camera.open(i);
                Camera.Parameters cameraParams = camera.getParameters();
                for (int j = 0; j < cameraParams.getSupportedPictureSizes().size(); j++) {
                    int width = cameraParams.getSupportedPictureSizes().get(j).width;
                    long pixelCountTemp =
                            width * cameraParams.getSupportedPictureSizes().get(j).height;
                    if (pixelCountTemp > pixelCount) {
                        pixelCount = pixelCountTemp;
                        maxResolution = ((float) pixelCountTemp) / 1000000f;
                    }
                }
                // Released before the loop moves on, so the next Camera.open and other apps can
                // use it.
                camera.release();
            }
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                Camera camera = Camera.open(i);
                Camera.Parameters cameraParams = camera.getParameters();
                for (int j = 0; j < cameraParams.getSupportedPictureSizes().size(); j++) {
                    int width = cameraParams.getSupportedPictureSizes().get(j).width;
                    long pixelCountTemp =
                            width * cameraParams.getSupportedPictureSizes().get(j).height;
                    if (pixelCountTemp > pixelCountFront) {
                        pixelCountFront = pixelCountTemp;
                        maxResolutionFront = ((float) pixelCountTemp) / 1000000f;
                    }
                }
                camera.release();
            }
        }

        return new float[]{maxResolution, maxResolutionFront};
    }


}
