package com.zalronor.moboptimizer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.zalronor.moboptimizer.MainApplication;
import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.customcomponents.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilsApp {

    public static boolean checkPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The copy of an app's APK: "package_version.apk" in the app's folder on external storage.
     */
    public static File getOutputFilename(Context context, AppInfo appInfo) {
        File folder = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.app_name));
        return new File(folder, appInfo.getAPK() + "_" + appInfo.getVersion() + ".apk");
    }

    /**
     * Copies the app's APK to getOutputFilename; true only when the whole file was copied.
     */
    public static boolean copyFile(Context context, AppInfo appInfo) {
        File output = getOutputFilename(context, appInfo);
        output.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(appInfo.getPath());
            OutputStream out = new FileOutputStream(output);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Intent getShareIntent(File file) {
        Uri uri = FileProvider.getUriForFile(MainApplication.getContext(), "com.zalronor.moboptimizer.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
