/*
 * Shows APK files as RecyclerView rows, marking each one installed or not from
 * AppInfo.getInstalled(). Each row offers an install action and a delete action. Install hands the
 * file to the system package installer through a view intent. Delete asks for confirmation and,
 * once the file is removed, drops the entry from the list. The list is the caller's own, held by
 * reference, so removals and clear() show up there as well.
 */
package com.zalronor.moboptimizer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.customcomponents.AppInfo;
import com.zalronor.moboptimizer.utils.UtilsDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import java.io.File;
import java.util.List;

public class UnusedApkAdapter extends RecyclerView.Adapter<UnusedApkAdapter.AppViewHolder> {

    private List<AppInfo> appList;
    private Activity context;

    public UnusedApkAdapter(List<AppInfo> dataList, Activity context) {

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
        // Both branches set the status text and the badge background, so a recycled row never
        // keeps the previous entry's look.
        if (appInfo.getInstalled()) {
            appViewHolder.text_install_status.setText("Installed");
            appViewHolder.layout_install_status.setBackgroundResource(R.drawable.bg_apk_adapter_item_installed);
        } else {
            appViewHolder.text_install_status.setText("Not Installed");
            appViewHolder.layout_install_status.setBackgroundResource(R.drawable.bg_apk_adapter_item_uninstalled);
        }
        // Name and version are joined without a space, for example "Maps(10.2)".
        appViewHolder.text_app_name.setText(appInfo.getName() + "(" + appInfo.getVersion() + ")");
        appViewHolder.text_pkg_name.setText(appInfo.getAPK());
        appViewHolder.image_app.setImageDrawable(appInfo.getIcon());
        setButtonEvents(appViewHolder, appInfo);

    }

    /**
     * Listeners are rebuilt on each bind so they act on the entry the row currently shows.
     */
    private void setButtonEvents(AppViewHolder appViewHolder, final AppInfo appInfo) {
        appViewHolder.image_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                Uri apkURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkURI = FileProvider.getUriForFile(context, "com.zalronor.moboptimizer.provider", new File(appInfo.getPath()));
                    // Each activity that resolves a view intent is granted read and write access
                    // to the content URI so the installer can open the file.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(promptInstall, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, apkURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else {
                    // Below API 24 a plain file URI is passed as is.
                    apkURI = Uri.fromFile(new File(appInfo.getPath()));
                }
                promptInstall.setDataAndType(apkURI, "application/vnd.android.package-archive");
                // setFlags replaces all existing flags, so the read grant is added after it with
                // addFlags; swapping the two calls would drop the grant.
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(promptInstall);
            }
        });

        appViewHolder.image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user confirms with the positive button.
                final AwesomeInfoDialog dialog = UtilsDialog.showChoice(
                        context
                        , "Delete APk file"
                        , "Are you sure you want to delete this APK file?"
                );
                dialog.setPositiveButtonClick(
                        new Closure() {
                            @Override
                            public void exec() {
                                File fdelete = new File(appInfo.getPath());
                                // If the file is already missing, nothing is deleted and its row
                                // stays in the list; only a successful delete removes the entry.
                                if (fdelete.exists()) {
                                    if (fdelete.delete()) {
                                        appList.remove(appInfo);
                                        // The whole list is redrawn because the removed position
                                        // isn't tracked here.
                                        UnusedApkAdapter.this.notifyDataSetChanged();
                                        System.out.println("file Deleted :" + appInfo.getPath());
                                    } else {
                                        System.out.println("file not Deleted :" + appInfo.getPath());
                                    }
                                }
                                // The dialog is hidden whatever the outcome.
                                dialog.hide();
                            }
                        }
                );
                dialog.show();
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

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout
                layout_base
                , layout_install_status;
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
            layout_install_status = v.findViewById(R.id.layout_install_status);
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
