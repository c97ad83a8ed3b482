package com.zalronor.moboptimizer.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalronor.moboptimizer.MainActivity2;
import com.zalronor.moboptimizer.R;
import com.zalronor.moboptimizer.adapters.AppAdapter;
import com.zalronor.moboptimizer.customcomponents.AppInfo;
import com.zalronor.moboptimizer.utils.UtilsApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps with launch, extract, share and uninstall actions.
 */
public class ApplicationManagerNewFragment extends Fragment {

    private RecyclerView recyclerView;

    public static ApplicationManagerNewFragment newInstance() {
        return new ApplicationManagerNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_manager_new, container, false);
        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity2) getActivity()).goBack();
            }
        });
        if (UtilsApp.hasNavBar(getActivity().getResources()))
            view.findViewById(R.id.layout_base).setPadding(0, 0, 0, UtilsApp.dpToPx(170));

        recyclerView = view.findViewById(R.id.recycler_view_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadApps();
        return view;
    }

    /**
     * Reads the installed packages again, so an uninstalled app leaves the list.
     */
    public void loadApps() {
        PackageManager packageManager = getActivity().getPackageManager();
        List<AppInfo> appList = new ArrayList<>();
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            appList.add(new AppInfo(packageManager.getApplicationLabel(info.applicationInfo).toString(),
                    info.packageName,
                    info.versionName,
                    packageManager.getApplicationIcon(info.applicationInfo),
                    info.applicationInfo.sourceDir));
        }
        recyclerView.setAdapter(new AppAdapter(appList, getActivity()));
    }
}
