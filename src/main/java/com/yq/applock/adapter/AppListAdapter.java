/*
 * Binds each CommLockInfo in the list to an inflated item row and keeps the caller's list by
 * reference, so setData swaps it whole and redraws every row. Each bind reads the icon from the
 * package manager by package name and attaches a fresh toggle listener that writes the new state
 * both into the row's bean and into the saved locked set.
 */
package com.yq.applock.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.applockfree.smart.R;
import com.yq.applock.bean.CommLockInfo;
import com.yq.applock.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/** Rows of icon, label and lock toggle; a toggle saves the app's lock state at once. */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Empty until setData, so the list shows no rows before the first load.
     */
    private List<CommLockInfo> apps = new ArrayList<>();

    public AppListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CommLockInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder caches nothing, so every bind finds its views again by id.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommLockInfo info = apps.get(position);
        ((TextView) holder.itemView.findViewById(R.id.app_name)).setText(info.getAppName());
        ImageView icon = holder.itemView.findViewById(R.id.app_icon);
        try {
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(info.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageDrawable(null);
        }
        CompoundButton lockSwitch = holder.itemView.findViewById(R.id.lock_switch);
        // Dropped first, so that binding a recycled row saves nothing.
        lockSwitch.setOnCheckedChangeListener(null);
        lockSwitch.setChecked(info.isLocked());
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updating the bean too means a later rebind of this row, say after scrolling,
                // shows the new state without a reload.
                info.setLocked(isChecked);
                PreferenceHelper.getInstance().setAppLocked(info.getPackageName(), isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
