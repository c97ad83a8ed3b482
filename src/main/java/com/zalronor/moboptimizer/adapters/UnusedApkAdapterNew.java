/*
 * Binds APK-file entries to RecyclerView rows, showing through an icon and status text whether
 * each package is installed. Only entries that are not installed get an install action, which
 * opens the file in the system installer through a view intent; installed rows have that action
 * cleared. Deleting goes through a confirmation AlertDialog. On success it removes the entry from
 * the caller's list, redraws, and posts a RefreshTrashSize event on the default EventBus carrying
 * the bytes freed. The list is held by reference, so removals and clear() change the caller's
 * list.
 */
package com.zalronor.moboptimizer.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.customcomponents.AppInfo;
import com.zalronor.moboptimizer.events.RefreshTrashSize;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UnusedApkAdapterNew extends RecyclerView.Adapter<UnusedApkAdapterNew.AppViewHolder> {

    private List<AppInfo> appList;
    private Activity context;

    public UnusedApkAdapterNew(List<AppInfo> dataList, Activity context) {

        this.appList = dataList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public void clear() {
        appList.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int i) {
        final AppInfo appInfo = appList.get(i);
        // The installed icon goes on the same ImageView that serves as the install button, so an
        // installed row shows a status icon where others show the install action.
        if (appInfo.getInstalled()) {
            appViewHolder.text_install_status.setText("Installed");
            appViewHolder.image_install.setImageResource(R.drawable.ic_app_installed);
        } else {
            appViewHolder.text_install_status.setText("Not Installed");
            appViewHolder.image_install.setImageResource(R.drawable.ic_install);
        }
        appViewHolder.text_app_name.setText(appInfo.getName());
        // text_pkg_name carries the version here, for example "Ver : 3.0", not the package name.
        appViewHolder.text_pkg_name.setText("Ver : " + appInfo.getVersion());
        appViewHolder.image_app.setImageDrawable(appInfo.getIcon());
        setButtonEvents(appViewHolder, appInfo);

    }

    private void setButtonEvents(AppViewHolder appViewHolder, final AppInfo appInfo) {
        // Whether a row can install is decided on each bind, so the action follows the entry the
        // row currently shows.
        if (!appInfo.getInstalled()) {
            appViewHolder.image_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                    Uri apkURI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        apkURI = FileProvider.getUriForFile(context, "com.zalronor.moboptimizer.provider", new File(appInfo.getPath()));
                        // Every activity that resolves a view intent is granted read and write
                        // access to the content URI so the installer can open the file.
                        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(promptInstall, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            context.grantUriPermission(packageName, apkURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        apkURI = Uri.fromFile(new File(appInfo.getPath()));
                    }
                    promptInstall.setDataAndType(apkURI, "application/vnd.android.package-archive");
                    // setFlags clears earlier flags, so the read grant must come after it through
                    // addFlags.
                    promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(promptInstall);
                }
            });
        } else {
            // recycled holders must not keep the install action of a previous item
            appViewHolder.image_install.setOnClickListener(null);
        }

        appViewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wrapping the Activity in a ContextThemeWrapper applies RationalDialogStyle to
                // this dialog only.
                AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.RationalDialogStyle))
                        .setMessage("Are you sure you want to delete this APK file?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File fdelete = new File(appInfo.getPath());
                                // The size is read before the delete because File.length() returns
                                // 0 once the file is gone; a 2,097,152-byte APK posts 2097152
                                // rather than 0.
                                long apkSize = fdelete.length();
                                // A missing file is left alone: no event is posted and its row
                                // stays in the list.
                                if (fdelete.exists()) {
                                    if (fdelete.delete()) {
                                        appList.remove(appInfo);
                                        UnusedApkAdapterNew.this.notifyDataSetChanged();
                                        // The event is posted only after a successful delete, so
                                        // its value is exactly the bytes removed.
                                        EventBus.getDefault().post(new RefreshTrashSize(apkSize));
                                        System.out.println("file Deleted :" + appInfo.getPath());
                                    } else {
                                        System.out.println("file not Deleted :" + appInfo.getPath());
                                    }
                                }
                                // OK always closes the dialog, even when the file was missing or
                                // could not be deleted.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel() closes the dialog and leaves the file and the list
                                // untouched.
                                dialog.cancel();
                            }
                        })
                        .show();
                // Though set after show(), this still applies to the open dialog: back presses and
                // outside taps don't close it, so the user must pick OK or Cancel.
                alertDialog.setCancelable(false);
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.layout_item_uninstalled_apk_adapter, viewGroup, false);

        return new AppViewHolder(itemView);
    }

    /**
     * Unlike UnusedApkAdapter's holder, this one has no status layout; status is shown only by
     * text and icon.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout
                layout_base;
        protected TextView
                text_app_name
                , text_pkg_name;
        protected TextView text_install_status;

        protected ImageView
                image_app
                , image_install
                , image_delete;

        public AppViewHolder(View v) {
            super(v);
            layout_base = v.findViewById(R.id.layout_base);
            text_app_name = v.findViewById(R.id.text_app_name);
            text_pkg_name = v.findViewById(R.id.text_pkg_name);
            text_install_status = v.findViewById(R.id.text_install_status);
            image_app = v.findViewById(R.id.image_app);
            image_install = v.findViewById(R.id.image_install);
            // The delete button is the view with id image_uninstall in this layout.
            image_delete = v.findViewById(R.id.image_uninstall);
        }

    }

}
