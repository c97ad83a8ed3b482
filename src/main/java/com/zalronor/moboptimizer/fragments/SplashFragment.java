/*
 * Plays the splash screen animations as soon as the view is built. The rocket flies up and to the
 * right, the app name fades in, and the clouds pulse four times and then fade out. Each animation
 * keeps its final state. On devices with a navigation bar, the layout is first padded at the
 * bottom.
 */
package com.zalronor.moboptimizer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.utils.UtilsApp;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SplashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SplashFragment extends Fragment {

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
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
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        // When the device has a navigation bar, the base layout gets 170 dp of bottom padding.
        if (UtilsApp.hasNavBar(getActivity().getResources())) {
            view.findViewById(R.id.layout_base).setPadding(0,0,0, UtilsApp.dpToPx(170));
        }
        // clouds is final because the bounce listener fades the same view out.
        final View clouds = view.findViewById(R.id.image_clouds);
        View rocket = view.findViewById(R.id.image_rocket);
        int heightScreen = getResources().getDisplayMetrics().heightPixels;
        int widthScreen = getResources().getDisplayMetrics().widthPixels;
        View text = view.findViewById(R.id.text_app_name);

        // The rocket moves right by the full screen width and up by four fifths of the screen
        // height, with the multiply done before the integer divide. On a 1080 by 1920 screen that
        // is 1080 px right and 1536 px up over 1500 ms.
        TranslateAnimation fly = new TranslateAnimation(0, widthScreen, 0, -((heightScreen * 4) / 5));
        fly.setDuration(1500);
        fly.setFillAfter(true);
        rocket.startAnimation(fly);

        Animation fade = new AlphaAnimation(0, 1);
        fade.setFillAfter(true);
        fade.setDuration(800);
        // The title fades in from 400 ms to 1200 ms, before the rocket's flight ends at 1500 ms.
        fade.setStartOffset(400);
        text.startAnimation(fade);

        // This constructor scales about the view's top-left corner. Three reverse repeats give
        // four 400 ms runs (grow, shrink, grow, shrink), so the clouds end at normal size after
        // 1600 ms.
        ScaleAnimation bounce = new ScaleAnimation(1, 1.2f, 1, 1.2f);
        bounce.setDuration(400);
        bounce.setRepeatCount(3);
        bounce.setRepeatMode(Animation.REVERSE);
        bounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the last bounce the clouds fade out over 300 ms, around 1900 ms in, and
                // fill-after keeps them hidden.
                Animation cloudsFade = new AlphaAnimation(1, 0);
                cloudsFade.setFillAfter(true);
                cloudsFade.setDuration(300);
                clouds.startAnimation(cloudsFade);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clouds.startAnimation(bounce);
    }
}
