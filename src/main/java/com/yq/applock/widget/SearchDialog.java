/*
 * Keeps the full app list and filters it on each text change into the shared row adapter, so a
 * toggle here saves just as on the main lists. onCreate builds the views, onStart loads the list
 * through the presenter, and the callback stores it and reruns the filter with the current text.
 */
package com.yq.applock.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.applockfree.smart.R;
import com.yq.applock.adapter.AppListAdapter;
import com.yq.applock.bean.CommLockInfo;
import com.yq.applock.mvp.contract.applist.AppListCallback;
import com.yq.applock.mvp.presenter.AppListPresenter;

import java.util.ArrayList;
import java.util.List;

/** Lists the installed apps whose label holds the typed text, in any case; none for no text. */
public class SearchDialog extends Dialog implements AppListCallback, TextWatcher {

    private EditText searchEdit;
    private AppListAdapter adapter;
    /**
     * Empty until the first load, so text typed before it matches nothing.
     */
    private List<CommLockInfo> allApps = new ArrayList<>();

    public SearchDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search);
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);
        RecyclerView list = findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AppListAdapter(getContext());
        list.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded at each show, so the rows carry the saved lock states.
        new AppListPresenter(this, getContext()).loadAppInfo(getContext());
    }

    @Override
    public void onAppsLoaded(List<CommLockInfo> data) {
        allApps = data;
        // Reapplying the current text means a reopened dialog shows matches at once.
        afterTextChanged(searchEdit.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed and lowered on both sides: " MA " becomes "ma", which is in "maps" but not in
        // "camera" or "notes".
        String query = s.toString().trim().toLowerCase();
        List<CommLockInfo> matches = new ArrayList<>();
        for (CommLockInfo info : allApps) {
            if (!query.isEmpty() && info.getAppName().toLowerCase().contains(query)) {
                matches.add(info);
            }
        }
        // Each change hands the adapter a new list, which redraws every row.
        adapter.setData(matches);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
