/*
 * Lists installed apps in two tabs, system and third-party, and shows one native ad in a banner.
 * initViews asks AppListPresenter to load the apps, with this activity as the callback, and starts
 * the ad load. onAppsLoaded counts both kinds, builds a new pager adapter with one fragment per
 * kind, and ties the tabs to the pager. Closing the search dialog reloads the list, which rebuilds
 * both tabs. After load errors the ad is retried through a Handler, it is reloaded after each
 * click, and the current ad is destroyed in onDestroy.
 */
package com.yq.applock.module.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applockfree.smart.R;
import com.bumptech.glide.Glide;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;
import com.yq.applock.base.BaseActivity;
import com.yq.applock.bean.CommLockInfo;
import com.yq.applock.module.setting.LockSettingActivity;
import com.yq.applock.mvp.contract.applist.AppListCallback;
import com.yq.applock.mvp.presenter.AppListPresenter;
import com.yq.applock.utils.AdUtils;
import com.yq.applock.utils.StatusBarUtils;
import com.yq.applock.widget.SearchDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, AppListCallback {


    private ImageView settingButton;

    private RelativeLayout topLayout;
    private TextView searchEdit;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Rebuilt on every onAppsLoaded and kept index-aligned: system apps first, third-party second.
     */
    private List<String> tabTitles;
    private List<Fragment> fragments;
    private MainPagerAdapter pagerAdapter;
    private SearchDialog searchDialog;
    private AppListPresenter appListPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    private ImageView adIcon;
    private TextView adTitle;
    private TextView sponsoredLabel;
    private Button adCallToActionButton;
    private RelativeLayout bannerRoot;


    /**
     * Counts ad load errors in a row. It goes back to 0 only when a load returns at least one ad.
     */
    private int adRetryCount = 0;
    private boolean adLoaded = false;
    private ADNatived nativeAd;

    /**
     * Message 123 retries loadAd. Messages that arrive once the activity is finishing are dropped,
     * so no ad is requested for a closing screen.
     */
    private Handler adRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 123:
                    loadAd();
                    break;
            }
        }
    };

    /**
     * The views are bound before loadAd because its onLoaded callback writes into them.
     */
    private void initAdViews() {
        adIcon = findViewById(R.id.native_ad_icon);
        adTitle = findViewById(R.id.native_ad_title);
        sponsoredLabel = findViewById(R.id.sponsored_label);
        adCallToActionButton = findViewById(R.id.native_ad_call_to_action);
        bannerRoot = findViewById(R.id.banner_rootview);

        loadAd();
    }

    private void loadAd() {
        // When AdUtils reports ads disabled, nothing is requested and bannerRoot is left
        // untouched.
        if (!AdUtils.isAdDisabled()) {
            Log.i("MainActivity", "initAd: 开始加重广告");
            // The earlier instance is destroyed before a new one replaces it.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = new ADNatived(MainActivity.this, getResources().getString(R.string.placement_id), 1);
            nativeAd.loadAd(new ADListener() {
                @Override
                public void onLoaded(List<AD> ads, String s) {
                    Log.i("MainActivity", "onLoaded: " + s);
                    Log.i("MainActivity", "onLoaded: " + ads.size());
                    // Only the first ad is used. An empty list neither fills the banner nor counts
                    // as an error, so no retry is scheduled.
                    if (ads.size() > 0) {
                        adLoaded = true;
                        adRetryCount = 0;
                        AD ad = ads.get(0);
                        Log.i("MainActivity", "onLoaded:getAdSource  " + ad.getAdSource());
                        Log.i("MainActivity", "onLoaded:getCategory  " + ad.getCategory());
                        Log.i("MainActivity", "onLoaded:getCover_url  " + ad.getCover_url());
                        Log.i("MainActivity", "onLoaded:getDesc  " + ad.getDesc());
                        Log.i("MainActivity", "onLoaded:getFavors " + ad.getFavors());
                        Log.i("MainActivity", "onLoaded:getIcon_url  " + ad.getIcon_url());
                        Log.i("MainActivity", "onLoaded:getRating  " + ad.getRating());
                        Log.i("MainActivity", "onLoaded:getTid  " + ad.getTid());
                        Log.i("MainActivity", "onLoaded:getTitle  " + ad.getTitle());
                        Log.i("MainActivity", "onLoaded:getApp_info_id " + ad.getApp_info_id());
                        Glide.with(MainActivity.this).load(ad.getIcon_url()).into(adIcon);
                        // Appending "" turns a null title or description into the text "null"
                        // instead of passing null.
                        adTitle.setText(ad.getTitle() + "");
                        sponsoredLabel.setText(ad.getDesc() + "");

                        // The banner becomes visible only after its icon request, title and
                        // description are set and the view is registered with the ad.
                        nativeAd.registerViewForInteraction(ads.get(0), bannerRoot);
                        bannerRoot.setVisibility(View.VISIBLE);

                    }

                }


                @Override
                public void onError(ADError adError, String s) {
                    Log.e("MainActivity", "onError: " + adError.getMessage() + " " + s);
                    // Each retry waits 10 seconds. Starting from 0, errors one to three each
                    // schedule a retry and the fourth does not, until a successful load resets the
                    // count.
                    adRetryCount++;
                    if (adRetryCount < 4) {
                        adRetryHandler.sendEmptyMessageDelayed(123, 10000);
                    }
                }

                @Override
                public void onClick(AD ad, String s) {
                    Log.i("MainActivity", "onClick: " + s);
                    // A click loads a replacement ad, and loadAd destroys the clicked one first.
                    loadAd();
                    com.a.a.b.a(MainActivity.this, "store_ad_click");

                }

                @Override
                public void onShowed(AD ad, String s) {
                    Log.i("MainActivity", "onShowed: " + s);
                }
            });


        }


    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        settingButton = findViewById(R.id.btn_setting);
        searchEdit = findViewById(R.id.edit_search);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        topLayout = findViewById(R.id.top_layout);
        // Top padding equal to the status bar height keeps the header clear of the status bar.
        topLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(MainActivity.this), 0, 0);
        appListPresenter = new AppListPresenter(this, MainActivity.this);
        appListPresenter.loadAppInfo(this);
        initAdViews();
    }

    @Override
    protected void initData() {
        // setListeners calls setOnDismissListener on searchDialog, so the dialog must already
        // exist when that runs.
        searchDialog = new SearchDialog(this);
    }

    @Override
    protected void setListeners() {
        settingButton.setOnClickListener(this);
        searchEdit.setOnClickListener(this);


        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal reloads the whole list, and onAppsLoaded then rebuilds both tabs
                // with fresh counts.
                appListPresenter.loadAppInfo(MainActivity.this);
            }
        });
    }

    @Override
    public void onAppsLoaded(List<CommLockInfo> data) {
        // Example: 40 system apps and 12 others give the titles "system applications (40)" and
        // "third-party usage (12)".
        int sysCount = 0;
        int thirdPartyCount = 0;
        for (CommLockInfo info : data) {
            if (info.isSysApp()) {
                sysCount++;
            } else {
                thirdPartyCount++;
            }
        }
        tabTitles = new ArrayList<>();
        tabTitles.add("system applications" + " " + "(" + sysCount + ")");

        tabTitles.add("third-party usage" + " " + "(" + thirdPartyCount + ")");


        // Both fragments get the full list and filter it themselves with the same isSysApp test
        // used for the counts.
        SystemAppsFragment systemFragment = SystemAppsFragment.newInstance(data);

        ThirdPartyAppsFragment thirdPartyFragment = ThirdPartyAppsFragment.newInstance(data);
        fragments = new ArrayList<Fragment>();
        fragments.add(systemFragment);
        fragments.add(thirdPartyFragment);
        // A new adapter is set on each load, and it serves its pages from the fragment list passed
        // here.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


    }


    /**
     * Serves pre-built fragments and titles by position. getCount follows titleList, so
     * fragmentList needs at least as many entries or getItem goes out of range.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList = new ArrayList<>();
        private List<String> titleList = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragmentList = fragments;
            this.titleList = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }


        @Override
        public int getCount() {
            return titleList.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_setting:
                startActivity(new Intent(MainActivity.this, LockSettingActivity.class));
                break;
            case R.id.edit_search:
                searchDialog.show();
                break;


            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        com.a.a.b.b(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        com.a.a.b.a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
