/*
 * Lists the apps that carry network traffic, lets the user tick which ones to boost, and after a
 * boost slides the rows away and opens BoostResultActivity. refreshState picks one of three
 * screens: a result card for one minute after a boost that had at least one selected app, the app
 * list with a counting warning when a network is available, or a prompt to open Wi-Fi settings
 * otherwise. It runs from onResume, from connectivity broadcasts and from setUserVisibleHint. It
 * reads the boost flag and last boost time in AppSettings, which onClick and animateOutAppList
 * write. appLoader holds the app data shared by the list, item clicks and the boost task.
 */
package speedtest.networksecurity.internetspeedbooster.app.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.booster.networkbooster.R;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ui.ResultCardPage;
import com.duapps.resultcard.ui.ResultCardPreloader;
import com.renlefen.screensaver.task.TaskExecutor;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.BaseBoostFragment;
import speedtest.networksecurity.internetspeedbooster.app.scene.SceneReceiver;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkUtils;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.core.traffic.model.AppInfo;
import speedtest.networksecurity.internetspeedbooster.netusage.NetworkAppLoader;

public class BoostFragment extends BaseBoostFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in onCreate on the main thread, so the warning ticker steps and the delayed result
     * launch run there and may touch views.
     */
    private Handler handler;

    private TextView warningText;
    private ListView appListView;
    private TextView boostButton;
    private LinearLayout wifiLayout;
    private LinearLayout noWifiLayout;
    private FrameLayout resultContainer;

    /**
     * Registered with the activity in onActivityCreated and unregistered in onDestroy; non-null
     * means it is already registered.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * The running ticker, kept so startWarningTicker can cancel its pending step before starting a
     * new one.
     */
    private Runnable warningTicker;
    /**
     * Source of the app rows: refreshState reloads it, AppListAdapter reads it by position, and
     * the boost task walks it on a TaskExecutor thread.
     */
    NetworkAppLoader appLoader;
    /**
     * Taken in onCreate and used by AppListAdapter.getView to inflate rows.
     */
    private LayoutInflater inflater;

    /**
     * Stays OUTER_FUNC unless the activity's intent carries an entrance type; passed on to the
     * result card preloads, the result card page and BoostResultActivity.
     */
    private EntranceType entranceType = EntranceType.OUTER_FUNC;

    public static BoostFragment newInstance() {
        return new BoostFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = getLayoutInflater(savedInstanceState);
        appLoader = new NetworkAppLoader();
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_booster, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        warningText = (TextView) view.findViewById(R.id.warning);
        appListView = (ListView) view.findViewById(R.id.listView);
        appListView.setOnItemClickListener(this);

        boostButton = (TextView) view.findViewById(R.id.boost);
        boostButton.setOnClickListener(this);

        resultContainer = (FrameLayout) view.findViewById(R.id.container);
        wifiLayout = (LinearLayout) view.findViewById(R.id.have_wifi_layout);
        noWifiLayout = (LinearLayout) view.findViewById(R.id.have_no_wifi_layout);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The extra must hold the exact name of an EntranceType constant; valueOf throws
            // IllegalArgumentException for any other non-empty string.
            String entranceStr = intent.getStringExtra("scene.sceneitem.entrancetype");
            if (!TextUtils.isEmpty(entranceStr)) {
                entranceType = EntranceType.valueOf(entranceStr);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated view runs this again: the receiver registered the first time still serves.
        if (connectivityReceiver != null) {
            return;
        }

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // Each connectivity change redraws the screen, e.g. losing the network swaps
                    // the list for the connect prompt.
                    refreshState();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Activity activity = getActivity();
        // Registered on the activity, so onDestroy unregisters it on the same activity.
        activity.registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the screen each time the fragment resumes, e.g. after returning from
        // BoostResultActivity or the Wi-Fi settings screen.
        refreshState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Activity activity = getActivity();
        activity.unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v == boostButton) {

            try{
                // Tracks the click with the current network type; a JSONException only drops the
                // event and the boost goes on.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("net_state", NetworkUtils.getNetworkTypeString(NetBoosterApp.getInstance()));
                EventTracker.getInstance(NetBoosterApp.getInstance()).trackEventJson("tab2_button_click", jsonObject);
            } catch(JSONException e){

            }


            // Read on the main thread so the task boosts the rows that were shown; the task itself
            // reads each app by index from the shared loader.
            final int appCount = appLoader.getAppCount();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean anySelected = false;
                    for (int i = 0; i < appCount; i++) {
                        AppInfo appItem = appLoader.getApp(i);
                        if (appItem != null && appItem.isSelected()) {
                            appItem.boost();
                            anySelected = true;
                        }
                    }

                    // The flag is true only when at least one selected app was boosted;
                    // refreshState combines it with the last boost time, so boosting with nothing
                    // ticked brings the list back instead of the result card.
                    if (anySelected) {
                        AppSettings.setBoosterNetworkCheckExist(NetBoosterApp.getInstance(), true);
                    } else {
                        AppSettings.setBoosterNetworkCheckExist(NetBoosterApp.getInstance(), false);
                    }
                }
            });

            // Starts loading result cards now so they are ready when BoostResultActivity opens
            // after the animation.
            ResultCardPreloader.preload(boostButton.getContext(), entranceType);

            // The result screen opens only when the top row's slide ends.
            animateOutAppList(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    launchResultActivity();
                }
            });

            // Blocks a second boost; refreshState enables the button again when it rebuilds a
            // non-empty list.
            boostButton.setEnabled(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tag is the holder set in AppListAdapter.getView; flipping both the model and the
        // flag view updates the tick without re-binding the row.
        AppItemHolder appItemHolder = (AppItemHolder) view.getTag();
        boolean newState = !appItemHolder.appItem.isSelected();
        appItemHolder.appItem.setSelected(newState);
        appItemHolder.flagView.setSelected(newState);
    }

    /**
     * Counts the warning number up from 1 to total, one step every 200 ms. For example, total 5
     * shows 1 through 5 at 200, 400, 600, 800 and 1000 ms. A new count replaces one still running.
     */
    private void startWarningTicker(final int total) {
        Runnable runnable = new Runnable() {
            // Read once per ticker; each step formats it with the current count.
            final String template = getString(R.string.network_booster_warning);

            int count = 1;

            @Override
            public void run() {
                warningText.setText(Html.fromHtml(String.format(template, count)));
                // Compares the count just shown, then increments: with total 1 the text shows 1
                // and no further step is posted.
                if (count++ < total) {
                    handler.postDelayed(this, 200);
                }
            }
        };
        // Drops the pending step of any earlier ticker so two counters never write to warningText
        // together.
        handler.removeCallbacks(warningTicker);
        warningTicker = runnable;
        handler.postDelayed(runnable, 200);
    }

    /**
     * Slides each visible row left by its own width over 300 ms, bottom rows first: row i waits
     * (count - i) * 100 ms. With three rows, row 2 starts at 100 ms, row 1 at 200 ms and row 0 at
     * 300 ms, ending at 600 ms. Only rows currently on screen are animated; with none on screen no
     * listener is attached and its callback never runs.
     */
    private void animateOutAppList(Animator.AnimatorListener listener) {
        int count = appListView.getChildCount();
        Animator lastAnimator = null;
        Animator topAnimator = null;

        for (int i = 0; i < count; i++) {
            View child = appListView.getChildAt(i);

            lastAnimator = ObjectAnimator.ofFloat(child, View.TRANSLATION_X, 0, -child.getWidth());
            lastAnimator.setDuration(300);
            lastAnimator.setStartDelay((count - i) * 100);
            lastAnimator.start();
            if (i == 0) {
                topAnimator = lastAnimator;
            }
        }

        // The listener goes on the top row's animator, which starts last and so ends last.
        if (topAnimator != null) {
            topAnimator.addListener(listener);
        }

        // Stamped when the animation starts; refreshState and setUserVisibleHint measure the
        // one-minute window from this time.
        AppSettings.setLastBoosterNetworkTime(NetBoosterApp.getInstance(), System.currentTimeMillis());
    }

    /**
     * Clears a shown network monitor notification by broadcasting to SceneReceiver, then opens
     * BoostResultActivity 350 ms later with request code 1 and the entrance type.
     */
    private void launchResultActivity() {
        // Captured now; getActivity returns null once the fragment is detached, and the delayed
        // step checks this same captured value.
        final Activity activity = getActivity();

        if (AppSettings.isNetworkMonitorNotificationShown(NetBoosterApp.getInstance()) && activity != null) {
            // Clearing the flag first means later boosts skip this broadcast until the flag is set
            // again.
            AppSettings.setNetworkMonitorNotificationShown(NetBoosterApp.getInstance(), false);
            Intent intent = new Intent(activity.getApplicationContext(), SceneReceiver.class);
            intent.setAction("network_monitor_scene");
            intent.putExtra("real_intent", "cancel_notification");
            activity.sendBroadcast(intent);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Intent resultIntent = new Intent(activity, BoostResultActivity.class);
                    resultIntent.putExtra("scene.sceneitem.entrancetype", entranceType.name());
                    activity.startActivityForResult(resultIntent, 1);
                }
            }
        }, 350);
    }

    /**
     * Hides both other layouts, shows the container and fills it with a result card page whose
     * header uses the given string resource ids, tagged with page name nb_boost_tab and the
     * entrance type.
     */
    private void showResultCard(int title, int content) {
        noWifiLayout.setVisibility(View.GONE);
        wifiLayout.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);

        ResultCardPreloader.preload(getActivity(), entranceType);

        ResultCardPage.with(getActivity())
                .container(R.id.container)
                .header(new ResultCardPage.HeaderBuilder().backgroundColor(R.color.colorPrimary)
                        .title(getString(title))
                        .content(getString(content))
                        .build())
                .pageInfo(new ResultCardPage.PageInfo("nb_boost_tab", entranceType)).show();

        ResultCardPage.attach(getActivity());
    }

    /**
     * Chooses the screen: result card inside the post-boost minute, otherwise the app list when a
     * network is available, or the connect prompt when not. Example: a boost 30 s ago with one app
     * selected shows the result card; 70 s after it shows the list.
     */
    public void refreshState() {
        boolean isInProtected = AppSettings.isBoosterNetworkCheckExist(NetBoosterApp.getInstance());

        // True once a minute has passed since the last recorded boost.
        boolean protectedTimeEnd = System.currentTimeMillis() - AppSettings.getLastBoosterNetworkTime(NetBoosterApp.getInstance()) >= DateUtils.MINUTE_IN_MILLIS;

        // within a minute after a boost, show the result card instead of the app list
        if (!protectedTimeEnd && isInProtected) {
            showResultCard(R.string.boost_fragment_result_text_title, R.string.boost_fragment_result_text_content);
            return;
        }

        Context context = NetBoosterApp.getInstance();
        if (NetworkUtils.isNetworkAvailable(context)) {
            wifiLayout.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            noWifiLayout.setVisibility(View.GONE);

            // Detaches the old adapter before refresh changes the loader it reads from; a new
            // adapter is set only when apps remain.
            appListView.setAdapter(null);

            appLoader.refresh();
            int count = appLoader.getAppCount();
            if (count > 0) {
                appListView.setAdapter(new AppListAdapter());
                // The warning counts up to the number of listed apps.
                startWarningTicker(count);
                boostButton.setEnabled(true);
            } else {
                // No app has traffic to boost, so a result card with the zero-app texts replaces
                // the list.
                showResultCard(R.string.boost_fragment_result_zero_app_title, R.string.boost_fragment_result_zero_app_content);
            }
        } else {
            wifiLayout.setVisibility(View.GONE);
            noWifiLayout.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            // Rebinds the connect button on each refresh; the new listener replaces the old one.
            noWifiLayout.findViewById(R.id.to_connect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivity throws ActivityNotFoundException when nothing handles the
                    // Wi-Fi settings action; it is only logged.
                    try {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Caches a row's views; appItem is set on each bind so onItemClick knows which app the row
     * shows.
     */
    class AppItemHolder {
        ImageView icon;
        TextView nameView;
        TextView descView;
        ImageView flagView;
        View divider;

        AppInfo appItem;

        AppItemHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.name);
            descView = (TextView) view.findViewById(R.id.desc);
            flagView = (ImageView) view.findViewById(R.id.flag);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Reads count and items live from appLoader rather than a copy, so it is replaced after the
     * loader refreshes, as refreshState does.
     */
    private class AppListAdapter extends BaseAdapter {

        /**
         * Read once when the adapter is created; getView fills it with the formatted traffic size.
         */
        final String consumeFormat = getString(R.string.network_booster_consume);

        @Override
        public int getCount() {
            return appLoader.getAppCount();
        }

        @Override
        public Object getItem(int position) {
            return appLoader.getApp(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            AppItemHolder itemHolder;
            // A recycled row already carries its holder as tag; a new row gets one here.
            if (view == null) {
                view = inflater.inflate(R.layout.app_item, viewGroup, false);
                itemHolder = new AppItemHolder(view);
                view.setTag(itemHolder);
            } else {
                itemHolder = (AppItemHolder) view.getTag();
            }

            AppInfo app = (AppInfo) getItem(position);
            Drawable icon = app.getIcon();
            // Apps with no icon fall back to the platform's default app icon.
            if (icon == null) {
                itemHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            } else {
                itemHolder.icon.setImageDrawable(icon);
            }
            itemHolder.nameView.setText(app.getName());
            // Shows received plus sent bytes, e.g. 1000 + 536 = 1536 bytes as 1.5 KB.
            itemHolder.descView.setText(String.format(consumeFormat, formatSize(app.getRxBytes() + app.getTxBytes())));

            itemHolder.flagView.setSelected(app.isSelected());

            itemHolder.appItem = app;
            // The first row has no divider above it.
            itemHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            return view;
        }

        /**
         * Uses 1024-based units with one decimal above bytes: 1023 gives 1023 B, 1536 gives 1.5
         * KB, 3145728 gives 3.0 MB. The default locale picks the decimal separator.
         */
        String formatSize(long size) {
            if (size < 1024) {
                return String.format(Locale.getDefault(), "%d B", size);
            } else if (size < 1024 * 1024) {
                return String.format(Locale.getDefault(), "%.1f KB", (float) size / 1024);
            }
            return String.format(Locale.getDefault(), "%.1f MB", (float) size / (1024 * 1024));
        }
    }

    /**
     * When the tab becomes visible and over a minute has passed since the last boost, clears the
     * boost flag and, if the view is showing, refreshes so the list replaces the result card; then
     * tracks the tab view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            boolean timeReach = System.currentTimeMillis() - AppSettings.getLastBoosterNetworkTime(NetBoosterApp.getInstance()) > DateUtils.MINUTE_IN_MILLIS;

            if (AppSettings.isBoosterNetworkCheckExist(NetBoosterApp.getInstance()) && timeReach) {
                AppSettings.setBoosterNetworkCheckExist(NetBoosterApp.getInstance(), false);
                // Refreshes only when the view is on screen; otherwise the next onResume redraws
                // it.
                if (isVisible()) {
                    refreshState();
                }
            }

            try{
                JSONObject jsonObject = new JSONObject();
                // True within the minute after the last boost, whether or not the boost flag is
                // set.
                jsonObject.put("isInProected", !timeReach);
                jsonObject.put("net_state", NetworkUtils.getNetworkTypeString(NetBoosterApp.getInstance()));

                EventTracker.getInstance(NetBoosterApp.getInstance()).trackEventJson("tab2_show", jsonObject);
            } catch(JSONException e){

            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
