/*
 * Stand-in for the battery stats library's BatteryStats: reads level, voltage, charging state,
 * temperature, health and technology out of an ACTION_BATTERY_CHANGED intent.
 */
package com.github.abara.library.batterystats;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryStats {

    private final Intent intent;

    /** Reads the sticky battery broadcast; with none, every value is zero or unknown. */
    public BatteryStats(Context context) {
        this(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public BatteryStats(Intent intent) {
        this.intent = intent;
    }

    private int intExtra(String name) {
        return intent == null ? 0 : intent.getIntExtra(name, 0);
    }

    /** Charge in percent, level * 100 / scale (the raw level when the scale is missing). */
    public int getLevel() {
        int level = intExtra(BatteryManager.EXTRA_LEVEL);
        int scale = intExtra(BatteryManager.EXTRA_SCALE);
        if (scale <= 0)
            return level;
        return level * 100 / scale;
    }

    /** Voltage in volts. */
    public float getVoltage() {
        return intExtra(BatteryManager.EXTRA_VOLTAGE) / 1000f;
    }

    /** True while charging or full. */
    public boolean isCharging() {
        int status = intExtra(BatteryManager.EXTRA_STATUS);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Temperature in degrees Celsius when celsius is true, else Fahrenheit. */
    public float getTemperature(boolean celsius) {
        float degrees = intExtra(BatteryManager.EXTRA_TEMPERATURE) / 10f;
        return celsius ? degrees : degrees * 9f / 5f + 32f;
    }

    public String getHealthText() {
        switch (intExtra(BatteryManager.EXTRA_HEALTH)) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Overheat";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Unspecified failure";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "Cold";
            default:
                return "Unknown";
        }
    }

    /** The battery technology, e.g. "Li-ion", or "Unknown" when not reported. */
    public String getBatteryTechnology() {
        String technology = intent == null ? null : intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        return technology == null || technology.isEmpty() ? "Unknown" : technology;
    }
}
