/*
 * Shows the network security tab: a tappable circle with two looping ripples, the current
 * connection type, and a count of devices found on the Wi-Fi. refreshNetworkState picks one of
 * three looks (Wi-Fi, mobile data, none) on every resume and on every connectivity broadcast. On
 * Wi-Fi it also asks SecurityPresenter for a device scan, whose results come back through the
 * SecurityContract.Listener methods into the devices and time fields. Tapping the circle launches
 * SecurityScanActivity, or first a data-use dialog on mobile data, or the system Wi-Fi settings
 * with no network. Tapping the device count opens DeviceListActivity with the stored devices and
 * time. An activity intent flagged NetworkMonitorScene makes onResume simulate one tap, and on
 * Wi-Fi that launch carries an extra extra flag.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.booster.networkbooster.R;
import com.duapps.resultcard.EntranceType;
import com.renlefen.screensaver.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.BaseBoostFragment;
import speedtest.networksecurity.internetspeedbooster.app.wifi.DeviceListActivity;
import speedtest.networksecurity.internetspeedbooster.checks.DeviceInfo;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkUtils;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.common.network.DeviceNameDialog;
import speedtest.networksecurity.internetspeedbooster.common.network.ViewUtils;

public class SecurityFragment extends BaseBoostFragment
        implements View.OnClickListener, SecurityContract.Listener {

    private TextView wifiStatusText;
    private View topLayerCircle;
    private View rippleOne;
    private View rippleTwo;
    private View blueLayer;
    private TextView noNetworkText;
    private TextView shareNetworkNum;
    private TextView networkName;
    private View rootView;
    /**
     * Created once in onCreate with this fragment as its listener, so it outlives any view
     * recreation.
     */
    private SecurityPresenter presenter;
    /**
     * Latest scan result, written on the UI thread by onDevicesLoaded; null until the first result
     * arrives, and handed as is to DeviceListActivity.
     */
    private List<DeviceInfo> devices;
    private DeviceNameDialog consumeDialog;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Timestamp of the latest scan result, forwarded to DeviceListActivity under "time"; 0 until a
     * result arrives.
     */
    private long time;
    /**
     * Set by checkAutoScanIntent just before its simulated tap, and cleared by startSecurityScan
     * when it adds the auto-scan extra, which it does only on Wi-Fi.
     */
    private boolean autoScanPending = false;

    public static SecurityFragment newInstance() {
        return new SecurityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SecurityPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mointering, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        wifiStatusText = (TextView) view.findViewById(R.id.have_wifi);
        topLayerCircle = view.findViewById(R.id.topLayerCircle);
        shareNetworkNum = (TextView) view.findViewById(R.id.share_network_num);
        shareNetworkNum.setClickable(false);
        // Starts with a count of 0 until the first device scan reports; the string resource is
        // formatted with the count and then rendered as HTML.
        shareNetworkNum.setText(Html.fromHtml(getString(R.string.sharing_network_num, 0)));
        shareNetworkNum.setOnClickListener(this);
        networkName = (TextView) view.findViewById(R.id.network_name);
        noNetworkText = (TextView) view.findViewById(R.id.have_no_network);
        setNetworkName(NetworkUtils.getNetworkTypeName(getActivity()));
        rippleOne = view.findViewById(R.id.rippleOne);
        rippleTwo = view.findViewById(R.id.rippleTwo);
        blueLayer = view.findViewById(R.id.blueLayer);
        topLayerCircle.setOnClickListener(this);
        // Waits for the first layout pass so the views have sizes before they are prepared and the
        // ripples start. The listener removes itself so this runs once per view, and returning
        // true lets that draw go ahead.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewUtils.prepareView(getView());
                getView().getViewTreeObserver().removeOnPreDrawListener(this);
                startRippleAnimation();
                return true;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before the fragment is attached, so the event is only tracked when the tab
        // is visible and an activity exists. The JSON object is assigned before put, so a
        // JSONException still sends a non-null object, just without the network key.
        if (isVisibleToUser && getActivity() != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("network", NetworkUtils.getNetworkTypeString(getActivity()));
            } catch (JSONException e) {
            }
            EventTracker.getInstance(getActivity()).trackEventJson("tab_security", jsonObject);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads connectivity each time the fragment resumes, which on Wi-Fi also starts a fresh
        // device scan; only after that does it check whether the host intent asks for an automatic
        // scan.
        refreshNetworkState();
        checkAutoScanIntent();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated view runs this again: the receiver registered the first time still serves.
        if (connectivityReceiver != null) {
            return;
        }
        // Both the filter and the action check limit refreshes to connectivity changes.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    refreshNetworkState();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity and paired with the unregister in onDestroy; the null guard
        // above keeps this to one registration per fragment instance.
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Pulses rippleOne forever. In each 2000 ms cycle it grows from 1.0 to 1.68 times its size
     * while fading from 0.3 to 0 alpha, decelerating, and then restarts. A clone of the set drives
     * rippleTwo 500 ms later, so the two rings stay a quarter cycle apart.
     */
    private void startRippleAnimation() {
        AnimatorSet compoundAnimation = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleOne, "alpha", 0.3f, 0.0f);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleOne, "scaleX", 1.0f, 1.68f);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleOne, "scaleY", 1.0f, 1.68f);
        scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        compoundAnimation.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        // The interpolator and duration set on the AnimatorSet apply to each of its three child
        // animators.
        compoundAnimation.setInterpolator(new DecelerateInterpolator());
        compoundAnimation.setDuration(2000);
        compoundAnimation.start();

        // The second ripple repeats the first one with a delay
        AnimatorSet delayedGroup = compoundAnimation.clone();
        // The clone copies the child animators with their infinite repeat settings, and setTarget
        // moves all of them to rippleTwo.
        delayedGroup.setTarget(rippleTwo);
        delayedGroup.setStartDelay(500);
        delayedGroup.start();
    }

    @Override
    public void onDevicesLoaded(final List<DeviceInfo> devices) {
        // The update is posted to the UI thread, and the result is dropped when no activity is
        // attached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isAdded is checked inside the runnable because the fragment can detach
                    // between posting and running. A null list still replaces the stored devices
                    // but leaves the shown count unchanged.
                    if (isAdded()) {
                        SecurityFragment.this.devices = devices;
                        if (devices != null) {
                            shareNetworkNum.setText(Html.fromHtml(
                                    getString(R.string.sharing_network_num, devices.size())));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onTimeLoaded(long time) {
        // Only stored here; it travels to DeviceListActivity together with the device list.
        this.time = time;
    }

    public void setNetworkName(String name) {
        networkName.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topLayerCircle) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("network", NetworkUtils.getNetworkTypeString(getActivity()));
            } catch (JSONException e) {
            }
            EventTracker.getInstance(getActivity()).trackEventJson("check_click", jsonObject);
            // Three paths. Wi-Fi scans at once. Mobile data scans at once only if the user chose
            // not to be asked, and otherwise shows the data-use dialog. No network opens the
            // system Wi-Fi settings.
            if (NetworkUtils.isWifiConnected(NetBoosterApp.getInstance())) {
                startSecurityScan();
            } else if (NetworkUtils.isNetworkAvailable(NetBoosterApp.getInstance())) {
                if (AppSettings.isDataNetworkNoAsk(getActivity())) {
                    startSecurityScan();
                } else {
                    // The dialog is built once and reused for later taps; its listeners read
                    // consumeDialog and getActivity() at the moment they fire.
                    if (consumeDialog == null) {
                        consumeDialog = new DeviceNameDialog(getActivity());
                        consumeDialog.setTitle(R.string.consume_dialog_title);
                        consumeDialog.showContent(getString(R.string.consume_dialog_message));
                        consumeDialog.setCheckbox(R.string.network_ask_tips, false, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The preference is saved as soon as the box is toggled, whether
                                // the user then cancels or continues.
                                AppSettings.setDataNetworkNoAsk(getActivity(), isChecked);
                            }
                        });
                        consumeDialog.setCancelButton(getActivity().getResources().getString(R.string.call_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                consumeDialog.dismiss();
                            }
                        });

                        consumeDialog.setOkButton(getActivity().getResources().getString(R.string.data_network_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Continuing starts the scan first and then closes the dialog.
                                startSecurityScan();
                                consumeDialog.dismiss();
                            }
                        });
                    }
                    consumeDialog.show();
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.share_network_num) {
            // Opens the device list with the last stored devices under "devices" and the scan time
            // under "time"; devices is null until a scan has reported.
            EventTracker eventTracker = EventTracker.getInstance(getActivity());
            eventTracker.trackEvent("device", "click", 1);
            Intent intent = new Intent(getActivity(), DeviceListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("devices", (ArrayList<? extends Parcelable>) devices);
            bundle.putLong("time", time);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Chooses one of three looks: Wi-Fi, mobile data or no network. Big icons are bounded to their
     * minimum size; small icons get 19 by 17 dp (Wi-Fi) or 19 by 16 dp (mobile). Bounds must be
     * set first because setCompoundDrawables draws each drawable with the bounds it already has.
     */
    private void refreshNetworkState() {
        boolean hasNetwork = true;
        if (NetworkUtils.isWifiConnected(getActivity())) {
            Drawable dIconWifiBig = getResources().getDrawable(R.drawable.ic_wifi_big);
            dIconWifiBig.setBounds(0, 0, dIconWifiBig.getMinimumWidth(),
                    dIconWifiBig.getMinimumHeight());
            shareNetworkNum.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_wifi_small);
            drawable.setBounds(0, 0, DimensionUtils.dpToPx(getActivity(), 19),
                    DimensionUtils.dpToPx(getActivity(), 17));
            networkName.setCompoundDrawables(drawable, null, null, null);
            setNetworkName(NetworkUtils.getWifiSsid(getActivity()));
            networkName.setVisibility(View.VISIBLE);
            wifiStatusText.setCompoundDrawables(null, dIconWifiBig, null, null);
            wifiStatusText.setText(getString(R.string.test_now).toUpperCase());
            noNetworkText.setVisibility(View.GONE);
            // Each Wi-Fi refresh, whether from a resume or a connectivity broadcast, starts a new
            // device scan through the presenter.
            presenter.loadSecurityData();
            setNetworkName(NetworkUtils.getNetworkTypeName(getActivity()));
            // On Wi-Fi the mobile-data warning no longer applies, so an open dialog is closed.
            if (consumeDialog != null && consumeDialog.isShowing()) {
                consumeDialog.dismiss();
            }
        } else if (NetworkUtils.isNetworkAvailable(NetBoosterApp.getInstance())) {
            Drawable dIconDataBig = getResources().getDrawable(R.drawable.data_big);
            dIconDataBig.setBounds(0, 0, dIconDataBig.getMinimumWidth(),
                    dIconDataBig.getMinimumHeight());
            wifiStatusText.setCompoundDrawables(null, dIconDataBig, null, null);
            wifiStatusText.setText(getString(R.string.test_now).toUpperCase());
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
            shareNetworkNum.setVisibility(View.INVISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_mobile_small);
            drawable.setBounds(0, 0, DimensionUtils.dpToPx(getActivity(), 19),
                    DimensionUtils.dpToPx(getActivity(), 16));
            networkName.setCompoundDrawables(drawable, null, null, null);
            networkName.setVisibility(View.VISIBLE);
            noNetworkText.setVisibility(View.GONE);
            setNetworkName(NetworkUtils.getNetworkTypeName(getActivity()));
        } else {
            Drawable dIconNoNet = getResources().getDrawable(R.drawable.no_net_big);
            dIconNoNet.setBounds(0, 0, dIconNoNet.getMinimumWidth(), dIconNoNet.getMinimumHeight());
            wifiStatusText.setCompoundDrawables(null, dIconNoNet, null, null);
            // With no network the big label prompts the user to open Wi-Fi, matching the tap path
            // that opens the Wi-Fi settings.
            wifiStatusText.setText(getString(R.string.wifi_disconnected_dialog_open_wifi).toUpperCase());
            shareNetworkNum.setVisibility(View.INVISIBLE);
            networkName.setVisibility(View.GONE);
            noNetworkText.setVisibility(View.VISIBLE);
            if (consumeDialog != null && consumeDialog.isShowing()) {
                consumeDialog.dismiss();
            }
            hasNetwork = false;
        }
        // Ripples show for any connection and hide only when there is none; the animation itself
        // keeps running either way.
        if (hasNetwork) {
            rippleOne.setVisibility(View.VISIBLE);
            rippleTwo.setVisibility(View.VISIBLE);
        } else {
            rippleOne.setVisibility(View.INVISIBLE);
            rippleTwo.setVisibility(View.INVISIBLE);
        }
    }

    private void startSecurityScan() {
        Intent intent = new Intent(getActivity(), SecurityScanActivity.class);

        // Defaults to OUTER_FUNC unless the host activity's intent names an entrance type;
        // Enum.valueOf throws IllegalArgumentException for a name that is not an EntranceType
        // constant.
        EntranceType entranceType = EntranceType.OUTER_FUNC;
        Intent actIntent = getActivity().getIntent();
        if (null != actIntent) {
            String type = actIntent.getStringExtra("scene.sceneitem.entrancetype");
            if (!TextUtils.isEmpty(type)) {
                entranceType = EntranceType.valueOf(type);
            }
        }
        intent.putExtra("scene.sceneitem.entrancetype", entranceType.name());

        Rect startBounds = new Rect(0, 0, blueLayer.getWidth(), blueLayer.getHeight());
        // getGlobalVisibleRect overwrites the rectangle with blueLayer's visible area in screen
        // coordinates, and that rectangle is sent under "originView:frame".
        blueLayer.getGlobalVisibleRect(startBounds);
        intent.putExtra("originView:frame", startBounds);
        // The auto-scan extra is added, and the flag cleared, only on Wi-Fi; on mobile data the
        // flag stays set.
        if (NetworkUtils.isWifiConnected(NetBoosterApp.getInstance())) {
            if (autoScanPending) {
                autoScanPending = false;
                intent.putExtra("perform_click_to_scan_page", true);
            }
        }
        startActivity(intent);
        // Passing 0, 0 turns off the default window animation for this launch.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Turns a NetworkMonitorScene request in the host activity's intent into at most one simulated
     * tap on the circle.
     */
    private void checkAutoScanIntent() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null
                    && intent.getBooleanExtra("NetworkMonitorScene", false)
                    && topLayerCircle != null) {
                if (NetworkUtils.isNetworkAvailable(NetBoosterApp.getInstance())) {
                    autoScanPending = true;
                    // performClick runs onClick synchronously, so startSecurityScan already sees
                    // autoScanPending as true.
                    topLayerCircle.performClick();
                }
                // The extra is reset on the activity's intent so later resumes do not repeat the
                // tap, even when no network was available to act on it.
                intent.putExtra("NetworkMonitorScene", false);
            }
        }
    }
}
