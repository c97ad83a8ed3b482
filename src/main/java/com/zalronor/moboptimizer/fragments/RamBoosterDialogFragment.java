/*
 * Runs a timed RAM clean inside a transparent dialog. A spinner plays for 3 seconds, then boostRam
 * records free memory, lets RAMBooster scan, starts its clean one second after the scan ends, and
 * records free memory again when the clean ends. The result panel then replaces the spinner and
 * shows the rise in available memory as the amount freed. freeMem1 and freeMem2 carry the before
 * and after readings from the start of boostRam to the clean callback, and booster holds the
 * running cleaner until the clean finishes.
 */
package com.zalronor.moboptimizer.fragments;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalronor.moboptimizer.R;
import com.ram.speed.booster.RAMBooster;
import com.ram.speed.booster.interfaces.CleanListener;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;
import com.victor.loading.rotate.RotateLoading;

import java.util.List;
import java.util.Random;

public class RamBoosterDialogFragment extends DialogFragment {

    private TextView text_header;
    private View layout_optimize_result;
    private View layout_optimizing;
    private TextView text_ram_desc;
    private RotateLoading rotateloading;
    private RAMBooster booster;

    public RamBoosterDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI must run before initAnimation, which uses the views it looks up.
        View view = inflater.inflate(R.layout.fragment_ram_booster_dialog, container);
        initUI(view);
        initAnimation();
        return view;
    }

    private void initUI(View view) {
        layout_optimizing = view.findViewById(R.id.layout_optimizing);
        layout_optimize_result = view.findViewById(R.id.layout_optimize_result);

        text_header = view.findViewById(R.id.text_header);
        text_ram_desc = view.findViewById(R.id.text_ram_desc);
        rotateloading = view.findViewById(R.id.rotateloading);

        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    /**
     * Starts in the working state; the result panel stays hidden until the clean callback swaps
     * the two panels.
     */
    private void initAnimation() {

        layout_optimizing.setVisibility(View.VISIBLE);
        layout_optimize_result.setVisibility(View.GONE);

        rotateloading.start();

        rotateloading.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog that is gone by now, e.g. after the phone was turned, has no activity
                // to boost with; the dialog that replaces it runs its own boost.
                if (getActivity() != null)
                    boostRam();
            }
        }, 3000);

    }

    /**
     * Scan and clean are chained through listeners: startScan ends in the scan's onFinished, which
     * posts startClean after 1 s, and the clean's onFinished posts the result update. An exception
     * during setup is logged and leaves the spinner running.
     */
    private void boostRam() {

        try {

            // Read before the scan so that the reading after the clean can be compared with it.
            freeMem1 = getFreeMemory();

            if (booster != null)
                booster = null;

            booster = new RAMBooster(getActivity());
            booster.setDebug(true);
            booster.setScanListener(new ScanListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onFinished(long available, long total, List<ProcessInfo> toClean) {

                    // Keeps a 1 s gap between the scan ending and the clean starting; the Runnable
                    // reads the booster field at the moment it runs.
                    text_header.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            booster.startClean();
                        }
                    }, 1000);
                }
            });

            booster.setCleanListener(new CleanListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onFinished(long available, long total) {

                    // The clean callback is not assumed to be on the main thread, so view changes
                    // are posted to it through a view, which drops them once the dialog is gone.
                    text_header.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Taken after the clean, e.g. 1.2 GB available before and 1.5 GB
                                // after give 300 MB freed.
                                freeMem2 = getFreeMemory();

                                rotateloading.stop();
                                text_header.setText("RAM Optimized");
                                layout_optimizing.setVisibility(View.GONE);
                                layout_optimize_result.setVisibility(View.VISIBLE);
                                // A difference that is not positive shows that nothing was freed.
                                if (freeMem2 - freeMem1 > 0)
                                    text_ram_desc.setText("Memory freed : " + DashboardFragment.humanReadableByteCount(freeMem2 - freeMem1));
                                else
                                    text_ram_desc.setText("Memory freed : " + DashboardFragment.humanReadableByteCount(0));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Drops the cleaner once its work is done; the next boostRam builds a fresh
                    // one.
                    booster = null;
                }

            });

            booster.startScan(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private int getRandomMemory() {

        Random random = new Random();
        int randomMemory = random.nextInt(14) + 2; //2 to 15;
        Log.v("Debug", "randomMemory : " + randomMemory);
        return randomMemory;
    }

    /**
     * Available memory in bytes, before the scan and after the clean; both are set inside
     * boostRam's chain and read only in the clean callback.
     */
    private long freeMem1, freeMem2;

    /**
     * Returns ActivityManager's availMem in bytes, or 0 if anything fails, such as getActivity
     * returning null once the dialog is detached.
     */
    private long getFreeMemory() {
        long freeMem = 0;
        try {
            MemoryInfo mi = new MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            freeMem = mi.availMem;
            Log.v("Debug", "freeMemory : " + freeMem);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return freeMem;
    }


    /**
     * Replaces the default window background with a transparent one, so only the inflated layout
     * is drawn.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
