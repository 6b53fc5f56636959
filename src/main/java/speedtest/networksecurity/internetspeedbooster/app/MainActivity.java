/*
 * Hosts the main screen: a toolbar and a two-page ViewPager with tabs, where page 0 is
 * SecurityFragment and page 1 is BoostFragment. Launch and relaunch intents carrying the
 * entrance-type extra pick a page from the NetworkMonitorScene flag and record a tracking event;
 * intents without that extra take the other branch. Back handling has two stages: the first press
 * opens ExitAdActivity with request code 0, and after that a press finishes only when it repeats
 * within two seconds. Because this class extends SingleInstanceActivity, creating a new
 * MainActivity finishes any older live one.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.booster.networkbooster.R;
import com.dianxinos.outerads.ad.exit.ExitAdActivity;
import com.duapps.resultcard.EntranceType;

import java.util.ArrayList;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.app.boost.BoostFragment;
import speedtest.networksecurity.internetspeedbooster.app.security.SecurityFragment;
import speedtest.networksecurity.internetspeedbooster.app.setting.AboutActivity;
import speedtest.networksecurity.internetspeedbooster.app.setting.ChargingSettingsActivity;
import speedtest.networksecurity.internetspeedbooster.app.setting.LanguageSettingsActivity;
import speedtest.networksecurity.internetspeedbooster.common.FontUtils;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;
import speedtest.networksecurity.internetspeedbooster.common.network.ToastUtils;

public class MainActivity extends SingleInstanceActivity {

    private ImageView attentionIcon;
    private ViewPager viewPager;
    /**
     * Only the length is read, as the page count; it must match the size of tabTitles and the
     * cases in getItem.
     */
    private int[] pageIndexes = new int[]{0, 1};
    private TabLayout tabLayout;
    private List<String> tabTitles;

    //设置第一次的menu
    private boolean firstMenuPrepare = true;
    //上次按返回键的时间
    private long lastBackPressTime = 0;
    /**
     * Set on the first back press; from then on, back presses follow the two-second rule instead
     * of opening the exit screen again.
     */
    private boolean exitAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views must exist before the intent handling below can switch viewPager's page.
        initViews();
        EventTracker.getInstance(getApplicationContext()).resume();
        Intent intent = getIntent();
        // An entry without the entrance-type extra, or without an intent, takes the first branch;
        // with the extra, the NetworkMonitorScene flag chooses page 0 or page 1. Unlike
        // onNewIntent, this path leaves the notification-shown flags unchanged.
        if (null == intent || null == intent.getStringExtra("scene.sceneitem.entrancetype")) {
            com.duapps.resultcard.ui.d.b(NetBoosterApp.getInstance(), EntranceType.OUTER_FUNC);
        } else {
            com.duapps.resultcard.ui.d.b(NetBoosterApp.getInstance(), EntranceType.OUTER_SCENE);
            boolean openMonitorTab = intent.getBooleanExtra("NetworkMonitorScene", false);

            if (openMonitorTab) {
                viewPager.setCurrentItem(0);
                EventTracker.getInstance(NetBoosterApp.getInstance()).trackEvent("set_and_scene", "spasnmsc", 1);
            } else {
                viewPager.setCurrentItem(1);
                EventTracker.getInstance(NetBoosterApp.getInstance()).trackEvent("set_and_scene", "spasnbsc", 1);
            }
        }
        com.dianxinos.outerads.d.a().b();
    }

    @Override
    public void onBackPressed() {
        // Example: after a hint at time 10000, a press at 11500 gives 1500 < 2000 and finishes; a
        // press at 12500 gives 2500, so the hint shows again and the window restarts from 12500.
        // Unless onActivityResult has set lastBackPressTime, it is still 0, and the first timed
        // press only shows the hint.
        long currentTime = System.currentTimeMillis();
        //本次打开App第一次点返回时先打开退屏广告页
        if (exitAdShown) {
            //2秒之内点2次back退出activity
            if (currentTime - lastBackPressTime < 2000) {
                finish();
            } else {
                EventTracker.getInstance(NetBoosterApp.getInstance()).trackEvent("eaac", "easf6", 1);
                //双击返回
                lastBackPressTime = currentTime;
                ToastUtils.show(this, R.string.exit_hint, Toast.LENGTH_SHORT);
            }
        } else {
            //第一次点击返回键则打开退屏activity
            Intent intent = new Intent(this, ExitAdActivity.class);
            // Request code 0 is the code onActivityResult checks to handle this screen's result.
            startActivityForResult(intent, 0);
            Logger.debug("ExitAdActivity", "start exit activity");
            exitAdShown = true;
        }
    }

    @Override
    protected void onResume() {
        EventTracker.getInstance(getApplicationContext()).trackAction(1);
        super.onResume();
        attentionIcon.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        // Below Lollipop the layout's divider is made visible; on newer versions it keeps the
        // visibility set in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View divider = findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before setTitle, because TitleFontActivity only restyles the title once it
        // holds the toolbar.
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);
        attentionIcon = (ImageView) findViewById(R.id.drawer_attention);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.tab1_name));
        tabTitles.add(getString(R.string.tab2_name));
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tabs are built from the adapter's page titles, so the adapter must be set first, and
        // styleTabTitles can only run after this.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setPadding(0, 0, 0, 1);
        styleTabTitles();
    }

    /**
     * 修改tab字体
     */
    private void styleTabTitles() {
        // Relies on the TabLayout's first child being a ViewGroup that holds one ViewGroup per
        // tab; each TextView found inside a tab gets the normal font.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabChildCount = tabStrip.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            ViewGroup tabViewGroup = (ViewGroup) tabStrip.getChildAt(i);
            int tabViewChildCount = tabViewGroup.getChildCount();
            for (int j = 0; j < tabViewChildCount; j++) {
                View tabViewChild = tabViewGroup.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontUtils.getTypeface(Typeface.NORMAL), Typeface.NORMAL);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_charging_boost:
                startActivity(new Intent(this, ChargingSettingsActivity.class));
                break;
            case R.id.menu_item_set_language:
                startActivity(new Intent(this, LanguageSettingsActivity.class));
                break;
            case R.id.menu_item_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
        // Returns true for every item, including ids not listed, so the base class never handles a
        // menu selection.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 switches to page 0 without animation; no call in this class starts an
        // activity with that code.
        if (requestCode == 1) {
            viewPager.setCurrentItem(0, false);
        }
        /**
         * 退屏广告activity的返回结果
         */
        if (requestCode == 0) {
            // Result code 2 sets lastBackPressTime as if back had just been pressed, so one more
            // press within two seconds finishes; any other result only logs.
            if (resultCode == 2) {
                //无广告显示时记录本次返回时间并提示再按一次退出
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(this, R.string.exit_hint, Toast.LENGTH_SHORT);
                Logger.debug("ExitAdActivity", "No Ad!");
            } else {
                Logger.debug("ExitAdActivity", "Have Ad!");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same routing as onCreate, but it also clears the shown flag of the notification whose
        // page is opened. getIntent() still returns the launch intent afterwards, because
        // setIntent is not called.
        if (null == intent || null == intent.getStringExtra("scene.sceneitem.entrancetype")) {
            com.duapps.resultcard.ui.d.b(NetBoosterApp.getInstance(), EntranceType.OUTER_FUNC);
        } else {
            com.duapps.resultcard.ui.d.b(NetBoosterApp.getInstance(), EntranceType.OUTER_SCENE);
            boolean openMonitorTab = intent.getBooleanExtra("NetworkMonitorScene", false);
            if (openMonitorTab) {
                viewPager.setCurrentItem(0);
                AppSettings.setNetworkMonitorNotificationShown(NetBoosterApp.getInstance(), false);
                EventTracker.getInstance(NetBoosterApp.getInstance()).trackEvent("set_and_scene", "spasnmsc", 1);
            } else {
                AppSettings.setNetworkBoosterNotificationShown(NetBoosterApp.getInstance(), false);
                viewPager.setCurrentItem(1);
                EventTracker.getInstance(NetBoosterApp.getInstance()).trackEvent("set_and_scene", "spasnbsc", 1);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first call is left out of tracking; each later call records an event.
        if (firstMenuPrepare) {
            firstMenuPrepare = false;
        } else {
            EventTracker.getInstance(NetBoosterApp.getInstance()).trackEvent("set_and_scene", "spassc", 1);
        }
        // Clearing before inflating keeps items from being added twice, since this method runs
        // more than once.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; getCount limits positions to the length of
            // pageIndexes, which is 2.
            BaseBoostFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = SecurityFragment.newInstance();
                    break;
                case 1:
                    fragment = BoostFragment.newInstance();
                    break;
                default:
                    Logger.debug("MainActivity", "not supported fragment");
                    break;
            }
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names each page's fragment from this id, so a page reuses its
            // fragment once the manager holds it.
            return position;
        }

        @Override
        public int getCount() {
            return pageIndexes.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
