/*
 * Shows a button that frees memory: a tap scans running processes with a RAMBooster, starts a
 * clean one second after the scan ends, and when the clean finishes switches the button to a done
 * state and bursts confetti over the screen. onCreateView inflates the layout, initUI looks up the
 * button and the confetti view, and handleClicks makes the fragment the button's click listener.
 * onClick routes the button to boostRam, which chains the steps through the booster's scan and
 * clean listeners. The booster field holds the current run's booster and is cleared once its clean
 * finishes.
 */
package com.zalronor.moboptimizer.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.zalronor.moboptimizer.R;
import com.ram.speed.booster.RAMBooster;
import com.ram.speed.booster.interfaces.CleanListener;
import com.ram.speed.booster.interfaces.ScanListener;
import com.ram.speed.booster.utils.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RamBoosterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RamBoosterFragment extends Fragment implements View.OnClickListener {

    private CircularProgressButton boostButton;
    private KonfettiView konfettiView;
    private RAMBooster booster;

    public static RamBoosterFragment newInstance() {
        RamBoosterFragment fragment = new RamBoosterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ram_booster, container, false);

        initUI(view);

        handleClicks();

        return view;
    }

    private void initUI(View view) {
        konfettiView = view.findViewById(R.id.viewKonfetti);
        boostButton = view.findViewById(R.id.button_boost_ram);
    }

    private void handleClicks() {
        boostButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the boost button's id is handled; a click from any other view falls through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.button_boost_ram:
                boostRam();
                break;
        }
    }

    private void boostRam() {
        // The button's loading animation starts before the scan, and the clean listener below ends
        // it.
        boostButton.startAnimation();
        if (booster != null)
            booster = null;
        // Each tap builds a fresh booster, so a second tap starts a new scan and clean chain with
        // its own listeners.
        booster = new RAMBooster(getActivity());
        // The delayed clean below uses this run's booster, whatever the field holds by then.
        final RAMBooster runBooster = booster;
        booster.setDebug(true);
        booster.setScanListener(new ScanListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(long availableRam, long totalRam, List<ProcessInfo> appsToClean) {
                List<String> apps = new ArrayList<>();
                for (ProcessInfo info : appsToClean) {
                    apps.add(info.getProcessName());
                }
                // The clean starts one second after the scan reports, through the confetti view's
                // UI-thread queue.
                konfettiView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runBooster.startClean();
                    }
                }, 1000);
            }
        });
        booster.setCleanListener(new CleanListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(long availableRam, long totalRam) {
                // The view calls below must run on the UI thread, so they are posted there
                // through a view, which drops them once the user has left the screen.
                konfettiView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception thrown here is printed and the rest of the finish
                        // animation is skipped, for example when getResources is called after the
                        // fragment has left its activity.
                        try {
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumbs_up);
                            boostButton.doneLoadingAnimation(getResources().getColor(R.color.colorAccent), icon);
                            // The button returns to its normal state after 5000 ms, the same as
                            // the confetti's time to live.
                            boostButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boostButton.revertAnimation();
                                }
                            }, 5000);
                            // The burst sends 1000 particles in every direction from 0 to 359
                            // degrees. Its origin is the view's position plus half its size: a
                            // view at x 0 and 1080 px wide gives x 540.
                            konfettiView.build()
                                    .addColors(getResources().getColor(R.color.colorConfetti1), getResources().getColor(R.color.colorConfetti2), getResources().getColor(R.color.colorConfetti3), getResources().getColor(R.color.colorConfetti4))
                                    .setDirection(0.0, 359.0)
                                    .setSpeed(1f, 5f)
                                    .setFadeOutEnabled(true)
                                    .setTimeToLive(5000L)
                                    .addShapes(Shape.RECT, Shape.CIRCLE)
                                    .addSizes(new Size(12, 5f), new Size(16, 6f))
                                    .setPosition(konfettiView.getX() + konfettiView.getWidth() / 2, konfettiView.getY() + konfettiView.getHeight() / 2)
                                    .burst(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                booster = null;
            }
        });
        // The scan is the first step of the chain: scan finished, then the clean one second later,
        // then clean finished, then the button and confetti update.
        booster.startScan(true);
    }
}
