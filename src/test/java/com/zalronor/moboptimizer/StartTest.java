/*
 * Checks start-up: the splash screen comes first and the dashboard follows. The dashboard's
 * storage gauge shows the external storage figures and measures again when a GetStorage event is
 * posted.
 */
package com.zalronor.moboptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.StatFs;

import com.zalronor.moboptimizer.events.GetStorage;
import com.zalronor.moboptimizer.fragments.DashboardFragment;
import com.zalronor.moboptimizer.fragments.SplashFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashThenDashboard() {
        // Builds its own activity instead of calling startToDashboard(), so the splash can be seen
        // before it is replaced.
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertTrue(currentScreen() instanceof SplashFragment);
        // Waits 2100 ms so the splash delay passes before the dashboard is expected.
        idle(2100);
        assertTrue(currentScreen() == activity.dashboardFragment);
    }

    @Test
    public void gaugeShowsExternalStorageAndMeasuresAgainOnGetStorage() {
        startToDashboard();
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        assertEquals(DashboardFragment.humanReadableByteCount(stat.getAvailableBytes()), text(R.id.text_storage_free));
        assertEquals(DashboardFragment.humanReadableByteCount(stat.getTotalBytes()), text(R.id.text_storage_total));

        // Robolectric counts 4096-byte blocks, so 2048 blocks in total give 8.0 MB and 512
        // available blocks give 2.0 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2048, 1024, 512);
        EventBus.getDefault().post(new GetStorage());
        idle(10);
        assertEquals("2.0 MB", text(R.id.text_storage_free));
        assertEquals("8.0 MB", text(R.id.text_storage_total));
    }
}
