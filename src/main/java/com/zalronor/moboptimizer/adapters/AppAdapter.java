/*
 * Binds a list of installed-app entries to RecyclerView rows, showing name, version, package and
 * icon, and wiring four actions on each row. Every bind reattaches the row's listeners for the
 * current AppInfo, so each action works on the entry at that position. The actions save the APK
 * through a background task shown with a progress dialog, share a copied file through a chooser,
 * ask the system to uninstall, and launch the app. The adapter keeps the caller's list by
 * reference, so clear() and the filter read and change that same list.
 */
package com.zalronor.moboptimizer.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.customcomponents.AppInfo;
import com.zalronor.moboptimizer.utils.ExtractFileInBackground;
import com.zalronor.moboptimizer.utils.UtilsApp;
import com.zalronor.moboptimizer.utils.UtilsDialog;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> implements Filterable {

    /**
     * appList is the caller's list itself, not a copy; appListSearch stays null until the first
     * filter pass, when it is pointed at that same list.
     */
    private List<AppInfo> appList, appListSearch;
    private Activity context;

    /**
     * An Activity is kept rather than a plain Context because the uninstall action needs
     * startActivityForResult.
     */
    public AppAdapter(List<AppInfo> dataList, Activity context) {

        this.appList = dataList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Empties the shared list, so the caller's list is emptied too, then redraws every row.
     */
    public void clear() {
        appList.clear();
        notifyDataSetChanged();
    }

    /**
     * Listeners are reattached on every bind because holders are recycled; the closures capture
     * this position's AppInfo, so a reused row never acts on an earlier entry.
     */
    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int i) {
        final AppInfo appInfo = appList.get(i);
        appViewHolder.text_app_name.setText(appInfo.getName());
        // For a version string of 2.1 the row reads "Ver : 2.1".
        appViewHolder.text_app_version.setText("Ver : " + appInfo.getVersion());
        appViewHolder.text_pkg_name.setText(appInfo.getAPK());
        appViewHolder.image_app.setImageDrawable(appInfo.getIcon());
        setButtonEvents(appViewHolder, appInfo);
    }

    private void setButtonEvents(AppViewHolder appViewHolder, final AppInfo appInfo) {
        appViewHolder.image_extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created and shown before the task starts, and it is handed to the
                // task together with the entry.
                Dialog dialog = UtilsDialog.showTitleContentWithProgress(
                        context
                        , "Saving " + appInfo.getName()
                        , "Saving application in " + context.getResources().getString(R.string.app_name)
                                + " directory"
                );
                ExtractFileInBackground extractFileInBackground = new ExtractFileInBackground(context, dialog, appInfo);
                extractFileInBackground.execute();
            }
        });

        appViewHolder.image_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyFile runs before the intent is built, and the intent is given the path that
                // getOutputFilename returns for the same entry.
                UtilsApp.copyFile(context, appInfo);
                Intent shareintent = UtilsApp.getShareIntent(UtilsApp.getOutputFilename(context, appInfo));
                context.startActivity(Intent.createChooser(shareintent, "Send " + appInfo.getName()));
            }
        });

        appViewHolder.image_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                // The data URI is "package:" followed by the package name, which is how
                // ACTION_UNINSTALL_PACKAGE picks its target.
                intent.setData(Uri.parse("package:" + appInfo.getAPK()));
                // EXTRA_RETURN_RESULT makes the system report the outcome to this Activity's
                // onActivityResult under request code 1.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                context.startActivityForResult(intent, 1);
            }
        });

        appViewHolder.layout_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity; the NullPointerException from starting that is turned into a toast
                    // instead of a crash.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getAPK());
                    context.startActivity(intent);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Some error occurred, please try again later.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Each call builds a new Filter; the framework runs performFiltering on a worker thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                final FilterResults oReturn = new FilterResults();
                final List<AppInfo> results = new ArrayList<>();
                // The first pass fixes the search source to the list as it is at that moment;
                // later passes keep searching that same reference.
                if (appListSearch == null)
                    appListSearch = appList;
                // A null query returns FilterResults with null values and count 0; an empty string
                // matches every name, since contains("") is always true.
                if (charSequence != null) {
                    if (appListSearch != null && appListSearch.size() > 0) {
                        for (final AppInfo appInfo : appListSearch) {
                            // Both sides are lowercased, so the query "cam" matches "Camera" and
                            // "WebCam".
                            if (appInfo.getName().toLowerCase().contains(charSequence.toString().toLowerCase()))
                                results.add(appInfo);
                        }
                    }
                    oReturn.values = results;
                    oReturn.count = results.size();
                }
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the item layout's params are resolved against it.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.layout_item_app_adapter, viewGroup, false);

        return new AppViewHolder(itemView);
    }

    /**
     * Looks up each row view once per holder so binding doesn't repeat findViewById.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout layout_base;
        protected TextView
                text_app_name
                , text_pkg_name
                , text_app_version;

        protected ImageView
                image_app
                , image_extract
                , image_share
                , image_uninstall;

        public AppViewHolder(View v) {
            super(v);
            layout_base = v.findViewById(R.id.layout_base);
            text_app_name = v.findViewById(R.id.text_app_name);
            text_pkg_name = v.findViewById(R.id.text_pkg_name);
            text_app_version = v.findViewById(R.id.text_app_version);
            image_app = v.findViewById(R.id.image_app);
            image_extract = v.findViewById(R.id.image_extract);
            image_share = v.findViewById(R.id.image_share);
            image_uninstall = v.findViewById(R.id.image_uninstall);
        }

    }

}
