/*
 * Copies an app through UtilsApp.copyFile on a background thread, then on the main thread
 * dismisses the caller's dialog and reports the result. Success shows a toast with the app name.
 * Failure shows an error dialog from UtilsDialog. On Android M and later the copy runs only when
 * UtilsApp.checkPermissions passes; otherwise the task reports failure.
 */
package com.zalronor.moboptimizer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.zalronor.moboptimizer.customcomponents.AppInfo;

public class ExtractFileInBackground extends AsyncTask<Void, String, Boolean> {

    private Dialog dialog;
    private Activity activity;
    private Context context;
    private AppInfo appInfo;

    public ExtractFileInBackground(Context context, Dialog builder, AppInfo info) {
        // The context is cast to Activity, so passing any other kind of context throws a
        // ClassCastException at construction.
        this.activity = (Activity) context;
        this.context = context;
        this.dialog = builder;
        this.appInfo = info;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean status = false;
        // From Android M on, a failed permission check skips the copy, and status stays false,
        // which leads to the failure dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (UtilsApp.checkPermissions(activity)) {
                status = (UtilsApp.copyFile(context, appInfo));
            }
        } else {
            status = (UtilsApp.copyFile(context, appInfo));
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The dialog is dismissed on both outcomes before the result is shown.
        dialog.dismiss();
        if (aBoolean) {
            Toast.makeText(activity, "Application " + appInfo.getName() + " has been saved", Toast.LENGTH_SHORT).show();
        } else {
            UtilsDialog.showTitleContent(context, "Application extraction failed", "Unable to extract this APK. Please, try to restart your device.").show();
        }
    }
}
