/*
 * Drives the battery saver screen under Robolectric and checks what it shows and what it writes.
 * Every test starts with open(), which sets screen brightness, a sticky charging broadcast and
 * notification policy access before the tile click, so the screen finds them as it starts. The
 * tests then send battery broadcasts, drag the brightness slider, click rows and toggles, and
 * change settings outside the app. They compare the views with the system services reached through
 * the shared context and wifi fields.
 */
package com.zalronor.moboptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Checkable;

import com.zalronor.moboptimizer.customcomponents.BoxedVerticalSeekBar;
import com.zalronor.moboptimizer.fragments.BatterySaverNewFragment;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    /**
     * The scale is fixed at 200, so the shown percentage is level*100/200: level 150 gives 75 %
     * and level 40 gives 20 %. Voltage 3850 mV is shown as 3.85 V, and temperature 312 in tenths
     * of a degree is shown as 31.20°C.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    /** Opens the battery saver through its dashboard tile, with both settings checks passed. */
    private void open() {
        // The slider starts from this value; dragOnSliderWritesBrightness checks that it reads
        // 100.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // Sticky, so the screen gets the charging figures as soon as it registers for battery
        // broadcasts.
        context.sendStickyBroadcast(battery(150, BatteryManager.BATTERY_STATUS_CHARGING));
        startToDashboard();
        // Granted before the tile click, because the tile checks notification policy access before
        // it opens the screen.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        activity.dashboardFragment.getView().findViewById(R.id.layout_battery_saver).performClick();
        idle(200);
        assertTrue(currentScreen() instanceof BatterySaverNewFragment);
    }

    private boolean checked(int id) {
        // Throws ClassCastException if the view with this id is not Checkable.
        return ((Checkable) screen().findViewById(id)).isChecked();
    }

    @Test
    public void batteryFiguresShowAndFollowBroadcasts() {
        open();
        assertEquals("75 %", text(R.id.text_battery_level));
        assertEquals("3.85 V", text(R.id.text_battery_voltage));
        assertEquals("Connected", text(R.id.text_battery_charging));
        assertEquals("31.20\u00B0C", text(R.id.text_battery_temp));
        assertEquals("Good", text(R.id.text_battery_health));
        assertEquals("Li-ion", text(R.id.text_battery_tech));
        assertTrue(text(R.id.text_battery_capacity).endsWith(" MAH"));
        WaveLoadingView wave = screen().findViewById(R.id.battery_progress);
        assertEquals(75, wave.getProgressValue());

        // A plain broadcast, so only an already registered receiver can move the figures to 20 %
        // and Disconnected.
        context.sendBroadcast(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle(10);
        assertEquals("20 %", text(R.id.text_battery_level));
        assertEquals("Disconnected", text(R.id.text_battery_charging));
        assertEquals(20, wave.getProgressValue());
    }

    @Test
    public void dragOnSliderWritesBrightness() throws Exception {
        open();
        BoxedVerticalSeekBar bar = screen().findViewById(R.id.seekbar_brightness);
        assertEquals(100, bar.getValue());
        int h = bar.getHeight();
        // An even, non-zero height makes h / 2 the exact middle of the bar.
        assertTrue(h > 0 && h % 2 == 0);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the bottom edge, moves to a quarter of the height and lifts at
        // the middle. The test expects 128, the value at the lift point, not one for h / 4.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, h}, {MotionEvent.ACTION_MOVE, h / 4},
                {MotionEvent.ACTION_UP, h / 2}}) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 10, step[1], 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        // The value must reach the bar, the system setting and the window, where 128 becomes 128 /
        // 255, about 0.502.
        assertEquals(128, bar.getValue());
        assertEquals(128, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void wifiBluetoothAndRingerTogglesChangeTheirSetting() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Wi-Fi and Bluetooth start off and the ringer starts normal, so each first click must
        // switch them on or to silent.
        wifi.setWifiEnabled(false);
        shadowOf(bluetooth).setEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        assertTrue(checked(R.id.toggle_ringer));

        // The first round clicks the Wi-Fi row, the Bluetooth toggle and the ringer row, and the
        // second round clicks the other view of each. This covers both click paths for all three
        // settings.
        screen().findViewById(R.id.layout_toggle_wifi).performClick();
        screen().findViewById(R.id.toggle_bluetooth).performClick();
        screen().findViewById(R.id.layout_toggle_ringer).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        // A checked ringer toggle stands for normal mode; clicking it gives silent, not vibrate.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        screen().findViewById(R.id.toggle_wifi).performClick();
        screen().findViewById(R.id.layout_toggle_bluetooth).performClick();
        screen().findViewById(R.id.toggle_ringer).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void rowShortcutsStartTheirSettingsScreens() {
        open();
        // Each getNextStartedActivity call takes the next started intent off the queue, so each
        // check must follow its own click.
        screen().findViewById(R.id.layout_toggle_mobile_data).performClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen().findViewById(R.id.layout_toggle_airplane).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        screen().findViewById(R.id.layout_toggle_gps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void outsideWifiChangeMovesToggleWithoutSwitchingWifi() {
        wifi.setWifiEnabled(true);
        open();
        assertTrue(checked(R.id.toggle_wifi));

        // Wi-Fi is being turned off elsewhere; had the app switched it, the state would be DISABLED.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLING);
        // This broadcast makes the screen read the Wi-Fi state again. The toggle goes off while
        // the state stays DISABLING.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertFalse(checked(R.id.toggle_wifi));
        assertEquals(WifiManager.WIFI_STATE_DISABLING, wifi.getWifiState());

        // Coming back after the ringer was set to vibrate elsewhere: the toggle follows, vibrate stays.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Pausing and resuming makes the screen read the ringer again. Vibrate shows as unchecked
        // and is left unchanged.
        controller.pause().resume();
        assertFalse(checked(R.id.toggle_ringer));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }
}
