/*
 * Shows a battery dashboard with quick toggles for Wi-Fi, mobile data, Bluetooth, flight mode, GPS
 * and ringer, plus a brightness slider. onCreateView inflates the layout, and initUI fills in the
 * first battery figures, caches the system services in fields and registers a battery receiver. It
 * then calls one handle method per control; each sets its toggle from the current system state,
 * and the Wi-Fi, Bluetooth, flight-mode and GPS methods also register a receiver that re-syncs the
 * toggle when that state changes. Wi-Fi, Bluetooth and ringer are switched directly through check
 * listeners, while mobile data, flight mode and GPS only open settings screens. onResume re-reads
 * every toggled state and onDetach unregisters the five receivers.
 */
package com.zalronor.moboptimizer.fragments;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.an.customfontview.CustomTextView;
import com.zalronor.moboptimizer.MainActivity2;
import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.customcomponents.BoxedVerticalSeekBar;
import com.zalronor.moboptimizer.utils.UtilsApp;
import com.github.abara.library.batterystats.BatteryStats;

import me.itangqi.waveloadingview.WaveLoadingView;

import net.colindodd.toggleimagebutton.ToggleImageButton;

/**
 * Must be hosted by a MainActivity2, because the back button casts the host activity to that type.
 */
public class BatterySaverNewFragment extends Fragment {

    /**
     * Root of the inflated layout; every update method finds its widgets through it, so none of
     * them may run before onCreateView.
     */
    private View view;
    /**
     * Each receiver is kept in a field so onDetach can unregister the same instance that was
     * registered.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Design capacity read once in initUI; it stays 0 when the reflective lookup fails and is
     * reprinted on every battery broadcast.
     */
    private double batteryCapacity;
    private WifiManager wifiManager;
    private Window window;
    private ContentResolver contentResolver;
    /**
     * Screen brightness on the system's 0 to 255 scale, first read from settings and then
     * overwritten by the slider listener.
     */
    private int brightness;
    private LocationManager locationManager;
    private AudioManager audioManager;
    private BroadcastReceiver wifiReceiver;
    private BroadcastReceiver airplaneModeReceiver;
    private BluetoothAdapter bluetoothadapter;
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver gpsReceiver;


    /**
     * Takes no arguments; the fragment reads all of its state from the system when its view is
     * built.
     */
    public static BatterySaverNewFragment newInstance() {
        BatterySaverNewFragment fragment = new BatterySaverNewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_battery_saver_new, container, false);
        initUI();
        return view;
    }

    private void initUI() {

        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity2) getActivity()).goBack();
            }
        });

        // On devices with a navigation bar, the base layout gets 170 dp of bottom padding,
        // converted to pixels by UtilsApp.dpToPx.
        if (UtilsApp.hasNavBar(getActivity().getResources()))
            view.findViewById(R.id.layout_base).setPadding(0, 0, 0, UtilsApp.dpToPx(170));

        // The first figures come from a BatteryStats built on the activity, so the screen is
        // filled before any broadcast arrives.
        batteryCapacity = getBatteryCapacity(getActivity());
        BatteryStats batteryStats = new BatteryStats(getActivity());
        handleBatteryLevel(batteryStats);
        handleBatteryStats(batteryStats);

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries the new battery figures in its extras, so the stats are
                // rebuilt from the intent rather than queried again.
                BatteryStats batteryStats = new BatteryStats(intent);
                handleBatteryLevel(batteryStats);
                handleBatteryStats(batteryStats);
            }
        };

        // These services must be cached before the handle methods below run, since those methods
        // and their listeners read the fields.
        contentResolver = getActivity().getContentResolver();
        window = getActivity().getWindow();
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the latest
        // battery intent straight away.
        getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Each handle method sets its toggle from the live system state and wires its listener and
        // receiver; handleClicks then adds the tap handlers for the surrounding layouts.
        handleBrightness();
        handleWifi();
        handleMobileData();
        handleBluetooth();
        handleFlightMode();
        handleGPS();
        handleRinger();
        handleClicks();
    }

    private void handleClicks() {

        // Tapping the surrounding layout flips the toggle, which fires the check listener set in
        // handleWifi and so switches Wi-Fi.
        final ToggleImageButton toggleImageWifi = view.findViewById(R.id.toggle_wifi);
        view.findViewById(R.id.layout_toggle_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleImageWifi.setChecked(!toggleImageWifi.isChecked());
            }
        });

        view.findViewById(R.id.layout_toggle_mobile_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the data usage screen by explicit component; if that activity is not
                // present, the exception is caught and logged and the tap does nothing.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Flipping the toggle fires the Bluetooth check listener, which calls enable or disable on
        // the adapter.
        final ToggleImageButton toggleImageBluetooth = view.findViewById(R.id.toggle_bluetooth);
        view.findViewById(R.id.layout_toggle_bluetooth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleImageBluetooth.setChecked(!toggleImageBluetooth.isChecked());
            }
        });

        // Flight mode and GPS are not switched here; their layouts open a settings screen, and the
        // registered receivers update the toggles afterwards.
        view.findViewById(R.id.layout_toggle_airplane).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlightMode();
            }
        });

        view.findViewById(R.id.layout_toggle_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGPS();
            }
        });

        // Flipping the toggle fires the ringer check listener set in handleRinger.
        final ToggleImageButton toggleImageRinger = view.findViewById(R.id.toggle_ringer);
        view.findViewById(R.id.layout_toggle_ringer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleImageRinger.setChecked(!toggleImageRinger.isChecked());

            }
        });

    }

    private void handleRinger() {

        ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_ringer);
        // Checked means normal ringing; vibrate and silent both show as unchecked.
        toggleImageButton.setChecked(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        toggleImageButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // Unchecking selects silent rather than vibrate, so a device on vibrate that is
                // toggled on and off again ends up silent.
                if (checked)
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                else
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        });

    }

    /**
     * The ringer has no receiver, so changes made outside the app are picked up only here, on
     * resume; handleRinger then re-reads the mode and reattaches the listener.
     */
    private void resetRingerState() {
        ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_ringer);
        // Detach the listener so syncing the toggle does not switch the ringer itself
        toggleImageButton.setOnCheckedChangeListener(null);
        toggleImageButton.setChecked(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        handleRinger();

    }

    private void handleGPS() {
        final ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_gps);
        // The toggle only mirrors whether the GPS provider is on; its click opens the location
        // settings rather than changing anything.
        toggleImageButton.setChecked(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        toggleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGPS();
            }
        });

        // PROVIDERS_CHANGED fires when a location provider is switched, so the toggle follows
        // changes the user makes in the settings screen.
        IntentFilter intentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        gpsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                resetGpsStatus();
            }
        };
        getActivity().registerReceiver(gpsReceiver, intentFilter);
    }

    /**
     * The fragment attaches no check listener to this toggle, so setting it here only updates what
     * is shown.
     */
    private void resetGpsStatus() {
        ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_gps);
        toggleImageButton.setChecked(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    private void setGPS() {
        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 4 is passed with the intent; the new GPS state reaches the toggle through
        // gpsReceiver and onResume.
        startActivityForResult(callGPSSettingIntent, 4);
    }


    private void handleFlightMode() {
        final ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_flight_mode);
        // Like the GPS toggle, this one only mirrors the system setting, and its click opens the
        // airplane mode settings.
        toggleImageButton.setChecked(isFlightModeEnabled(getActivity()));
        toggleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlightMode();
            }
        });

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        airplaneModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                resetFlightMode();
            }
        };
        getActivity().registerReceiver(airplaneModeReceiver, intentFilter);
    }

    /**
     * Any exception while reading the setting or the view is logged, and the toggle keeps its old
     * state.
     */
    private void resetFlightMode() {
        try {
            ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_flight_mode);
            toggleImageButton.setChecked(isFlightModeEnabled(getActivity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setFlightMode() {

        // On API 17 and later this opens the airplane mode settings screen; on older releases the
        // tap does nothing. FLAG_ACTIVITY_NEW_TASK starts the screen as its own task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent settingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every state is re-read on resume, because the user may have changed it in a settings
        // screen opened from here, and the ringer has no receiver at all.
        resetFlightMode();
        resetWifiState();
        resetGpsStatus();
        resetBluetoothState();
        resetRingerState();
    }

    @SuppressLint("NewApi")
    private boolean isFlightModeEnabled(Context context) {
        boolean flightMode;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            flightMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        } else {
            flightMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
        return flightMode;
    }

    private void handleBluetooth() {
        ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_bluetooth);
        // Bluetooth is switched straight through the adapter, whose enable and disable calls are
        // asynchronous; bluetoothReceiver re-syncs the toggle once ACTION_STATE_CHANGED reports
        // the change.
        toggleImageButton.setChecked(bluetoothadapter.isEnabled());
        toggleImageButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (checked)
                    bluetoothadapter.enable();
                else
                    bluetoothadapter.disable();
            }
        });

        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                resetBluetoothState();
            }
        };
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);

    }

    /**
     * Runs from bluetoothReceiver and onResume; it reattaches the same listener logic as
     * handleBluetooth after setting the state.
     */
    private void resetBluetoothState() {
        try {
            ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_bluetooth);
            // Detach the listener so syncing the toggle does not switch Bluetooth itself
            toggleImageButton.setOnCheckedChangeListener(null);
            toggleImageButton.setChecked(bluetoothadapter.isEnabled());
            toggleImageButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    if (checked)
                        bluetoothadapter.enable();
                    else
                        bluetoothadapter.disable();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void handleMobileData() {

        // Mobile data has no checked state here; both this toggle and its layout, wired in
        // handleClicks, open the same data usage screen.
        view.findViewById(R.id.toggle_mobile_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Capacity is shown to one decimal, so 3000 reads "3000.0 MAH" and a failed lookup reads "0.0
     * MAH". Because everything is in one try, a failing getter leaves the later fields unchanged
     * instead of crashing the receiver.
     */
    private void handleBatteryStats(BatteryStats batteryStats) {
        try {

            ((CustomTextView) view.findViewById(R.id.text_battery_level)).setText(batteryStats.getLevel() + " %");
            ((CustomTextView) view.findViewById(R.id.text_battery_capacity)).setText(String.format("%.1f", batteryCapacity) + " MAH");
            ((CustomTextView) view.findViewById(R.id.text_battery_voltage)).setText(String.format("%.2f", batteryStats.getVoltage()) + " V");
            ((CustomTextView) view.findViewById(R.id.text_battery_charging)).setText((batteryStats.isCharging()) ? "Connected" : "Disconnected");
            ((CustomTextView) view.findViewById(R.id.text_battery_temp)).setText(String.format("%.2f", batteryStats.getTemperature(true)) + "\u00B0C");
            ((CustomTextView) view.findViewById(R.id.text_battery_health)).setText(batteryStats.getHealthText());
            ((CustomTextView) view.findViewById(R.id.text_battery_tech)).setText(batteryStats.getBatteryTechnology());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleBatteryLevel(BatteryStats batteryStats) {

        // The battery level is passed unchanged as the wave view's progress value.
        int level = batteryStats.getLevel();
        ((WaveLoadingView) view.findViewById(R.id.battery_progress)).setProgressValue(level);
    }

    /**
     * Builds an instance of the internal PowerProfile class with the context and calls its
     * getBatteryCapacity by reflection, unboxing the result to double. Any failure, such as a
     * missing class or method, is logged and 0 is returned.
     */
    public double getBatteryCapacity(Context context) {

        // Reads the design capacity through the hidden PowerProfile class
        double batteryCapacity = 0;
        try {
            Object mPowerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
            batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    private void handleWifi() {
        ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_wifi);
        toggleImageButton.setChecked(wifiManager.isWifiEnabled());
        toggleImageButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (checked)
                    wifiManager.setWifiEnabled(true);
                else
                    wifiManager.setWifiEnabled(false);
            }
        });

        // CONNECTIVITY_ACTION is used instead of a Wi-Fi state action, so the toggle is re-synced
        // whenever network connectivity changes, including Wi-Fi being turned on or off.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                resetWifiState();
            }
        };
        getActivity().registerReceiver(wifiReceiver, intentFilter);

    }

    /**
     * Runs from wifiReceiver and onResume; the listener it reattaches does the same as the one in
     * handleWifi.
     */
    private void resetWifiState() {
        try {

            ToggleImageButton toggleImageButton = view.findViewById(R.id.toggle_wifi);
            // Detach the listener so syncing the toggle does not switch Wi-Fi itself
            toggleImageButton.setOnCheckedChangeListener(null);
            toggleImageButton.setChecked(wifiManager.isWifiEnabled());
            toggleImageButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    if (checked)
                        wifiManager.setWifiEnabled(true);
                    else
                        wifiManager.setWifiEnabled(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void handleBrightness() {

        final BoxedVerticalSeekBar seekBar = view.findViewById(R.id.seekbar_brightness);
        try {
            // getInt without a default throws when the setting is missing; the catch then leaves
            // the slider unset and without a listener.
            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            // The value and the listener are applied 100 ms later on the seek bar's message queue;
            // the listener is attached after setValue, so that initial value never reaches it.
            seekBar.postDelayed(new Runnable() {
                @Override
                public void run() {

                    seekBar.setValue(brightness);
                    seekBar.setOnBoxedPointsChangeListener(new BoxedVerticalSeekBar.OnValuesChangeListener() {
                        @Override
                        public void onPointsChanged(BoxedVerticalSeekBar boxedPoints, int value) {
                            // Values at or below 10 are raised to 10, so the stored brightness
                            // never drops below 10. A value of 4 stores 10 and sets the window to
                            // 10/255, about 0.04, while 200 gives about 0.78.
                            if (value <= 10)
                                brightness = 10;
                            else {
                                brightness = value;
                            }
                            // The system setting changes brightness beyond this app, while the
                            // window attribute, on a 0 to 1 scale, applies the change to this
                            // activity right away.
                            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);

                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.screenBrightness = brightness / 255f;
                            window.setAttributes(lp);
                        }

                        // Touch start and stop need no handling; only value changes are acted on.
                        @Override
                        public void onStartTrackingTouch(BoxedVerticalSeekBar boxedPoints) {

                        }

                        @Override
                        public void onStopTrackingTouch(BoxedVerticalSeekBar boxedPoints) {

                        }
                    });

                }
            }, 100);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // All five receivers were registered on the activity in initUI and the handle methods, so
        // they are unregistered from it here.
        getActivity().unregisterReceiver(batteryReceiver);
        getActivity().unregisterReceiver(airplaneModeReceiver);
        getActivity().unregisterReceiver(wifiReceiver);
        getActivity().unregisterReceiver(bluetoothReceiver);
        getActivity().unregisterReceiver(gpsReceiver);
    }


}
