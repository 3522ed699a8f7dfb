/*
 * Shows only the apps that are not system apps from a list handed in through newInstance, one row
 * each in a vertical RecyclerView. initViews reads the full list back from the arguments, keeps
 * entries whose isSysApp is false in their original order, and gives them to an AppListAdapter.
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

public class ThirdPartyAppsFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private List<CommLockInfo> allApps;
    private List<CommLockInfo> thirdPartyAppList;
    private AppListAdapter adapter;

    public static ThirdPartyAppsFragment newInstance(List<CommLockInfo> data) {
        ThirdPartyAppsFragment thirdPartyFragment = new ThirdPartyAppsFragment();
        Bundle args = new Bundle();
        // The cast needs an ArrayList; any other List type throws ClassCastException here. Keeping
        // the list in the arguments lets initViews read it back after the fragment is recreated.
        args.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) data);

        thirdPartyFragment.setArguments(args);
        return thirdPartyFragment;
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
        thirdPartyAppList = new ArrayList<>();
        for (CommLockInfo info : allApps) {
            // This is the opposite of the system tab's test, so every entry lands in exactly one
            // of the two tabs.
            if (!info.isSysApp()) {
                thirdPartyAppList.add(info);
            }
        }
        adapter.setData(thirdPartyAppList);
    }


}
