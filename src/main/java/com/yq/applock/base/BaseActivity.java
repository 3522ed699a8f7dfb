/*
 * Fixes the setup order for subclass screens: the content view comes from getLayoutId, then views
 * are looked up, data loaded and listeners set, so each step may use what the earlier ones made.
 */
package com.yq.applock.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
        setListeners();
    }

    public abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void setListeners();
}
