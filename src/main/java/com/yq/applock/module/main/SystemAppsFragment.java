/*
 * Shows only the system apps from a list handed in through newInstance, one row each in a vertical
 * RecyclerView. initViews reads the full list back from the arguments, keeps entries whose
 * isSysApp is true in their original order, and gives them to an AppListAdapter.
 */
package com.yq.applock.module.main;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.applockfree.smart.R;
import com.yq.applock.adapter.AppListAdapter;
import com.yq.applock.base.BaseFragment;
import com.yq.applock.bean.CommLockInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemAppsFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private List<CommLockInfo> allApps;
    private List<CommLockInfo> sysAppList;
    private AppListAdapter adapter;

    public static SystemAppsFragment newInstance(List<CommLockInfo> data) {
        SystemAppsFragment systemFragment = new SystemAppsFragment();
        Bundle args = new Bundle();
        // The cast needs an ArrayList; any other List type throws ClassCastException here. Keeping
        // the list in the arguments lets initViews read it back after the fragment is recreated.
        args.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) data);

        systemFragment.setArguments(args);
        return systemFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_list;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        allApps = getArguments().getParcelableArrayList("data");
        adapter = new AppListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        sysAppList = new ArrayList<>();
        for (CommLockInfo info : allApps) {
            if (info.isSysApp()) {
                sysAppList.add(info);
            }
        }
        adapter.setData(sysAppList);
    }

}
