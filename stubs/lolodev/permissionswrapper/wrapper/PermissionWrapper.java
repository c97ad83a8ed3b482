/*
 * Stand-in for the permissions wrapper library's PermissionWrapper: asks for runtime permissions
 * and gets the answer itself, through a headless support Fragment added to the FragmentActivity
 * it was built with, so the host activity needs to forward nothing.
 */
package lolodev.permissionswrapper.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

public class PermissionWrapper {

    private static final String FRAGMENT_TAG = "PermissionWrapper.RequestFragment";
    private static final int REQUEST_CODE = 42;

    private final Context context;
    private final String[] permissions;
    private final String rationale;
    private final boolean goSettings;
    private final OnRequestPermissionsCallBack callBack;

    private PermissionWrapper(Builder builder) {
        this.context = builder.context;
        this.permissions = builder.permissions;
        this.rationale = builder.rationale;
        this.goSettings = builder.goSettings;
        this.callBack = builder.callBack;
    }

    /**
     * Calls onGrant() at once when every permission is already granted. Otherwise shows the
     * rationale as a Toast and asks the system for the missing ones; the answer arrives later on
     * the main thread. The context must be a FragmentActivity whose state is not yet saved.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            if (callBack != null)
                callBack.onGrant();
            return;
        }

        if (rationale != null)
            Toast.makeText(context, rationale, Toast.LENGTH_LONG).show();

        FragmentActivity activity = (FragmentActivity) context;
        RequestFragment fragment = new RequestFragment();
        fragment.requested = missing.toArray(new String[0]);
        fragment.goSettings = goSettings;
        fragment.callBack = callBack;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(fragment.requested, REQUEST_CODE);
    }

    public static class Builder {

        private final Context context;
        private String[] permissions = new String[0];
        private String rationale;
        private boolean goSettings;
        private OnRequestPermissionsCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /** When true, a permission refused for good leads to an offer of the app's settings page. */
        public Builder addPermissionsGoSettings(boolean goSettings) {
            this.goSettings = goSettings;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }

    /**
     * Headless fragment that makes the request, receives the answer, removes itself and reports
     * to the callback.
     */
    public static class RequestFragment extends Fragment {

        String[] requested = new String[0];
        boolean goSettings;
        OnRequestPermissionsCallBack callBack;

        public RequestFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE)
                return;
            final Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

            // An empty answer means the request was interrupted: nothing was granted.
            String denied = null;
            if (grantResults.length == 0) {
                denied = requested.length > 0 ? requested[0] : null;
            } else {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied = permissions[i];
                        break;
                    }
                }
            }

            if (denied == null) {
                if (callBack != null)
                    callBack.onGrant();
                return;
            }

            if (callBack != null)
                callBack.onDenied(denied);

            if (goSettings && activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, denied))
                showSettingsDialog(activity, denied);
        }

        private static void showSettingsDialog(final Activity activity, String permission) {
            new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setMessage("The permission " + permission + " is needed. You can grant it in the app's settings.")
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
