/*
 * Inflates getLayoutId's layout without attaching it, lets initViews look up views in it, and
 * keeps the root for findViewById.
 */
package com.yq.applock.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    /**
     * Valid only once onCreateView has run; before that rootView is null and the call throws.
     */
    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }
}
