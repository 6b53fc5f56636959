/*
 * Runs the scan screen as a chain of animator listeners and callbacks that each start the next
 * stage. When the scanner's scale-in ends, the security checks start. The last completed check
 * starts dashboardAnimator, and the end of its dashboard scale-in starts the download test. The
 * download result schedules finishAnimator, whose speed-text fade-in starts the upload test. The
 * upload result schedules openResultAndFinish. securityState is shared and rewritten along the
 * way. Losing the network, a speed-test error or a failed check 1 jumps straight to
 * openResultAndFinish, which opens SecurityResultActivity only once.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.booster.networkbooster.R;
import com.duapps.resultcard.EntranceType;
import com.duapps.resultcard.ui.ResultCardPreloader;

import org.json.JSONException;
import org.json.JSONObject;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.app.AppSettings;
import speedtest.networksecurity.internetspeedbooster.app.BaseActivity;
import speedtest.networksecurity.internetspeedbooster.app.scene.SceneReceiver;
import speedtest.networksecurity.internetspeedbooster.app.view.reveal.RevealAnimator;
import speedtest.networksecurity.internetspeedbooster.app.view.reveal.RevealFactory;
import speedtest.networksecurity.internetspeedbooster.checks.CheckResult;
import speedtest.networksecurity.internetspeedbooster.checks.NetworkUtils;
import speedtest.networksecurity.internetspeedbooster.checks.TaskListener;
import speedtest.networksecurity.internetspeedbooster.checks.TaskManager;
import speedtest.networksecurity.internetspeedbooster.speedtest.SpeedCallback;
import speedtest.networksecurity.internetspeedbooster.speedtest.SpeedTester;
import speedtest.networksecurity.internetspeedbooster.speedtest.SpeedUnit;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.common.network.DeviceNameDialog;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

/**
 * 安全扫描
 */
public class SecurityScanActivity extends BaseActivity {

    /**
     * Replaced in onCreate when the intent names a constant. It is passed on to the result card
     * preloader and to the result screen.
     */
    private EntranceType entranceType = EntranceType.OUTER_FUNC;
    private View scanner;
    private View brushes;
    private View dashboard;
    private View dashboardScanner;
    private TextView speedText;
    private TextView unitText;
    private View moduleView;
    private ImageView moduleIcon;
    private TextView moduleName;
    CheckingList checkingList;
    SecurityItemViews modulesList;
    private AnimatorSet startAnimator;
    AnimatorSet dashboardAnimator;
    private AnimatorSet finishAnimator;
    TaskManager checker;
    private SpeedTester speedTester;
    private ProcessPoints startPoints;
    private ProcessPoints endPoints;
    /**
     * Shared outcome: set to Safe when the checks start, lowered to Unencrypted by a failed check
     * 0, and set to Unavailable on network loss, a failed check 1 or a speed-test error. Its value
     * goes to the result screen.
     */
    SecurityState securityState;
    /**
     * Kept in the Kb units reported by SpeedTester. Each stays 0 if the scan ends before that test
     * reports.
     */
    private float downloadSpeed;
    private float uploadSpeed;
    private Handler handler;
    private DeviceNameDialog exitDialog;
    private BroadcastReceiver networkReceiver;
    /**
     * Guards openResultAndFinish, which several callbacks can reach, so the result screen opens
     * once and the event is tracked once.
     */
    private boolean finished;
    /**
     * Captured once at start and sent with the "sdone" event.
     */
    private String networkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_security_scan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.tab1_name));

        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // The extra must name an EntranceType constant. A non-empty unknown name makes valueOf
            // throw IllegalArgumentException.
            String type = intent.getStringExtra("scene.sceneitem.entrancetype");
            if (!TextUtils.isEmpty(type))
                entranceType = EntranceType.valueOf(type);
        }

        EventTracker.getInstance(getApplicationContext()).trackAction(2);
        // initViews must run first, because the animator sets built in initNetworkState target the
        // views it looks up.
        initViews();
        initNetworkState();

        // If the booster notification was shown, clear the flag and broadcast to SceneReceiver
        // with a real_intent extra asking it to cancel the notification.
        if (AppSettings.isNetworkBoosterNotificationShown(NetBoosterApp.getInstance())) {
            AppSettings.setNetworkBoosterNotificationShown(this, false);
            Intent cancelIntent = new Intent(this, SceneReceiver.class);
            cancelIntent.setAction("network_booster_scene");
            cancelIntent.putExtra("real_intent", "cancel_notification");
            sendBroadcast(cancelIntent);
        }
    }

    /**
     * Runs from the scanner's first pre-draw, so the root view already has its size. Without an
     * "originView:frame" rectangle in the intent, no animation starts, and so the scan never
     * begins.
     */
    private void playRevealAnimation() {
        Intent intent = getIntent();
        Rect contentRect = intent.getParcelableExtra("originView:frame");
        if (contentRect != null) {
            // When the page was opened through a programmatic click, the reveal is skipped and the
            // scan animation starts at once.
            if (intent.getBooleanExtra("perform_click_to_scan_page", false)) {
                startAnimator.start();
            } else {
                View rootView = findViewById(R.id.rootViewGroup);
                if (rootView instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) rootView;
                    int count = parent.getChildCount();
                    // The children are hidden so that only the growing circle shows. onEnd fades
                    // them back in.
                    for (int i = 0; i < count; i++) {
                        parent.getChildAt(i).setAlpha(0);
                    }
                }

                // The end radius is the root's diagonal, so the circle covers the whole view from
                // any centre inside it. For example, 1080 by 1920 gives about 2203.
                float radius = (float) Math.sqrt(Math.pow(rootView.getWidth(), 2) + Math.pow(rootView.getHeight(), 2));
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                // The rectangle arrives in screen coordinates. Subtracting the root's screen
                // position makes its centre relative to the root view.
                contentRect.offset(-location[0], -location[1]);

                // The circle starts at the rectangle's centre with half its width as radius, so
                // the reveal grows out of the view that was tapped.
                RevealAnimator animator = RevealFactory.create(rootView, contentRect.centerX(), contentRect.centerY(), contentRect.width() / 2, radius);
                animator.setDuration(700);
                animator.setListener(new RevealAnimator.RevealListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {
                        View rootView = findViewById(R.id.rootViewGroup);
                        if (rootView instanceof ViewGroup) {
                            ViewGroup parent = (ViewGroup) rootView;
                            int count = parent.getChildCount();
                            for (int i = 0; i < count; i++) {
                                parent.getChildAt(i).animate().alpha(1f);
                            }
                        }
                        // The scan animation, and with it the whole scan chain, starts only after
                        // the reveal has finished.
                        startAnimator.start();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onReset() {

                    }
                });
                animator.start();
            }
        }
    }

    /**
     * 初始化所有UI
     */
    private void initViews() {
        scanner = findViewById(R.id.scanner);
        brushes = findViewById(R.id.brushes);
        ImageView network = (ImageView) scanner.findViewById(R.id.network);
        // The network icon is chosen once, from whether Wi-Fi is connected at start.
        network.setImageResource(NetworkUtils.isWifiConnected(this) ? R.drawable.icon_wifi : R.drawable.icon_mobile);

        dashboard = findViewById(R.id.dashboard);
        dashboardScanner = dashboard.findViewById(R.id.scanner);
        speedText = (TextView) dashboard.findViewById(R.id.speed);
        unitText = (TextView) dashboard.findViewById(R.id.unit);

        moduleView = dashboard.findViewById(R.id.module);
        moduleIcon = (ImageView) moduleView.findViewById(R.id.icon);
        moduleName = (TextView) moduleView.findViewById(R.id.name);

        // Task ids index these rows directly. Rows 6 and 7 are used by the download and upload
        // tests.
        checkingList = new CheckingList(findViewById(R.id.checking_list));
        modulesList = new SecurityItemViews(findViewById(R.id.modules));

        startPoints = (ProcessPoints) findViewById(R.id.process_points1);
        endPoints = (ProcessPoints) findViewById(R.id.process_points2);

        // Deferred to the first draw pass so that the root view is measured before the reveal
        // radius is computed. The listener removes itself so the reveal plays once.
        scanner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                scanner.getViewTreeObserver().removeOnPreDrawListener(this);
                playRevealAnimation();
                return true;
            }
        });
    }

    /**
     * 初始化网络信息，开启测试任务，并监听网络状态变化，如果断网则提前结束测试
     */
    private void initNetworkState() {
        networkName = NetworkUtils.getNetworkTypeString(this);

        // Ends the scan early with Unavailable when a connectivity change leaves no network.
        // Unregistered in onDestroy.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // 出现断网，中断扫描并显示结果
                    securityState = SecurityState.Unavailable;
                    openResultAndFinish();
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Created on the main thread, so the delayed steps posted later run on the UI thread. The
        // stop button and onDestroy clear it.
        handler = new Handler();

        // The tasks, the tester and all three animator sets are created only when a network
        // exists. Otherwise they stay null, which is why onDestroy checks checker first.
        if (NetworkUtils.isNetworkAvailable(this)) {
            checker = SecurityItemFactory.createSecurityItems(NetworkUtils.isWifiConnected(this));
            speedTester = new SpeedTester(this);
            createScanAnimations();
            createDashboardAnimations();
            createModuleAnimations();
        } else {
            // 断网
            securityState = SecurityState.Unavailable;
            // Goes straight to the result screen. The receiver registered above is still
            // unregistered in onDestroy.
            openResultAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * 弹出停止测试提示
     */
    private void showExitDialog() {
        // Built on the first back press and reused on later ones.
        if (exitDialog == null) {
            exitDialog = new DeviceNameDialog(this);
            exitDialog.setTitle(R.string.exit_hint_title);
            exitDialog.showContent(getString(R.string.exit_hint_desc));
            exitDialog.setCancelButton(getResources().getString(R.string.exit_hint_stop), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(SecurityScanActivity.this).trackEvent(
                            "sscan",
                            "exit",
                            1
                    );
                    // Stopping drops the pending steps and leaves without opening the result
                    // screen. onDestroy then cancels the running work.
                    handler.removeCallbacksAndMessages(null);
                    finish();
                }
            });
            exitDialog.setOkButton(getResources().getString(R.string.exit_hint_goon), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog, so the scan keeps running underneath.
                    exitDialog.dismiss();
                }
            });
        }
        exitDialog.show();
    }

    /**
     * 开始安全检查，实时显示检查项和结果
     */
    private void startSecurityChecks() {
        // Every callback posts its view work with runOnUiThread, so the checks may report from
        // another thread while completed is only touched on the UI thread.
        checker.setListener(new TaskListener() {
            // The task count is read once, when the listener is created before start.
            int total = checker.getTaskCount();
            int completed = 0;
            boolean anyResult;

            @Override
            public void onTaskStarted(final int taskId) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        checkingList.showItem(taskId);
                    }
                });
            }

            @Override
            public void onTaskUpdated(int taskId, CheckResult result) {
            }

            @Override
            public void onTaskCompleted(final int taskId, final CheckResult result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The unboxing cast throws ClassCastException if value is not a Boolean,
                        // and NullPointerException if it is null.
                        boolean pass = (boolean) result.value;
                        anyResult |= (boolean)result.value;
                        checkingList.setItemResult(taskId, pass);
                        // A failed task 0 only marks the network unencrypted and the scan goes on.
                        // A failed task 1 ends the scan at once as Unavailable.
                        if (!pass && taskId == 0) {
                            securityState = SecurityState.Unencrypted;
                        }
                        if (!pass && taskId == 1) {
                            securityState = SecurityState.Unavailable;
                            openResultAndFinish();
                        }
                        // When the last result arrives (for example the 6th of 6), the dashboard
                        // transition starts, and its end starts the download test.
                        if (++completed == total) {
                            dashboardAnimator.start();
                            modulesList.setSecurityState(securityState);
                        }
                    }
                });
            }

            @Override
            public void onTaskCancelled(int taskId) {

            }
        });
        checker.start();
    }

    /**
     * 启动下载测速，实时显示结果
     */
    private void startDownloadTest() {
        speedTester.testDownloadSpeed(new SpeedCallback() {

            @Override
            public void begin() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Row 6 is the download row.
                        checkingList.showItem(6);
                        modulesList.startDownloadProgress();
                    }
                });
            }

            @Override
            public void reportError(final String errorMsg) {
                Logger.log("SecurityScanActivity", "errorMsg:" + errorMsg);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        securityState = SecurityState.Unavailable;
                        // Any download error ends the scan as Unavailable.
                        openResultAndFinish();
                    }
                });
            }

            @Override
            public void reportRange(final float minKb, final float maxKb) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Shows the range's upper bound. The label switches at 128 Kb, so 127
                        // shows Kb/s and 128 shows Mb/s, and the number comes from
                        // SpeedUnit.convertSpeed.
                        speedText.setText(String.valueOf(SpeedUnit.convertSpeed(maxKb)));
                        unitText.setText(maxKb >= 128 ? "Mb/s" : "Kb/s");
                    }
                });
            }

            @Override
            public void reportSpeed(final float speedKb) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        speedText.setText(String.valueOf(SpeedUnit.convertSpeed(speedKb)));
                        unitText.setText(speedKb >= 128 ? "Mb/s" : "Kb/s");
                        // Taken as the download result: the row is marked passed and the speed is
                        // handed to the module views.
                        downloadSpeed = speedKb;
                        checkingList.setItemResult(6, true);
                        modulesList.showDownloadSpeed(downloadSpeed);
                        // Cancelling the set stops the endless dashboard rotation, and the
                        // rotation is reset so the scanner rests at 0 degrees.
                        dashboardAnimator.cancel();
                        dashboardScanner.setRotation(0);
                        // After 850 ms, finishAnimator flips the module to upload, and its end
                        // starts the upload test. The stop button and onDestroy clear this delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishAnimator.start();
                            }
                        }, 850);
                    }
                });
            }
        });
    }

    /**
     * 启动上传测速，实时显示结果
     */
    private void startUploadTest() {
        // Preloads the result card for the entry type while the upload runs, ahead of the result
        // screen.
        ResultCardPreloader.preload(SecurityScanActivity.this, entranceType);
        speedTester.testUploadSpeed(new SpeedCallback() {

            @Override
            public void begin() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Row 7 is the upload row.
                        checkingList.showItem(7);
                        modulesList.startUploadProgress();
                    }
                });
            }

            @Override
            public void reportError(final String errorMsg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Any upload error ends the scan as Unavailable, keeping any download
                        // speed already measured.
                        securityState = SecurityState.Unavailable;
                        openResultAndFinish();
                    }
                });
            }

            @Override
            public void reportRange(final float minKb, final float maxKb) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        speedText.setText(String.valueOf(SpeedUnit.convertSpeed(maxKb)));
                        unitText.setText(maxKb >= 128 ? "Mb/s" : "Kb/s");
                    }
                });
            }

            @Override
            public void reportSpeed(final float speedKb) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        speedText.setText(String.valueOf(SpeedUnit.convertSpeed(speedKb)));
                        unitText.setText(speedKb >= 128 ? "Mb/s" : "Kb/s");
                        uploadSpeed = speedKb;
                        // The last part of finishAnimator is the endless scanner rotation, so
                        // cancelling it stops the spin.
                        finishAnimator.cancel();
                        dashboardScanner.setRotation(0);
                        checkingList.setItemResult(7, true);
                        modulesList.showUploadSpeed(uploadSpeed);
                        // The result screen opens 500 ms later, unless the stop button or
                        // onDestroy clears the handler first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openResultAndFinish();
                            }
                        }, 500);
                    }
                });
            }
        });
    }

    /**
     * Builds the opening set: the scanner scales in over 300 ms, and when that ends the checks
     * start.
     */
    private void createScanAnimations() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1);
        ObjectAnimator scannerAnimator = ObjectAnimator.ofPropertyValuesHolder(scanner, scaleX, scaleY);
        scannerAnimator.setDuration(300);
        scannerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                securityState = SecurityState.Safe;
                startSecurityChecks();
                // Progress length grows with the task count: count * 1000 + 1000, so 6 tasks give
                // 7000.
                modulesList.showSecurityProgress(checker.getTaskCount() * 1000 + 1000);
            }
        });

        // The brushes turn one full circle every 600 ms and repeat without end, until
        // hideScanner's end cancels startAnimator.
        ObjectAnimator brushAnimator = ObjectAnimator.ofFloat(brushes, View.ROTATION, 0, 360);
        brushAnimator.setDuration(600);
        brushAnimator.setInterpolator(new LinearInterpolator());
        brushAnimator.setRepeatCount(ValueAnimator.INFINITE);
        brushAnimator.setRepeatMode(ValueAnimator.RESTART);

        startAnimator = new AnimatorSet();
        // before() makes the brush spin begin only after the scale-in has finished.
        startAnimator.play(scannerAnimator).before(brushAnimator);
    }

    /**
     * Builds the set that runs after all checks: the scanner shrinks, the dashboard grows, and
     * then the dashboard scanner spins until reportSpeed cancels it.
     */
    private void createDashboardAnimations() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0);
        // hideScanner only shrinks the scanner, while the field startAnimator still holds the
        // infinite brush rotation.
        ObjectAnimator hideScanner = ObjectAnimator.ofPropertyValuesHolder(scanner, scaleX, scaleY);
        hideScanner.setDuration(300);
        hideScanner.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The first process points run 600 alongside the 300 ms shrink.
                startPoints.start(600);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This stops the endless brush rotation started by the scan set.
                startAnimator.cancel();
                scanner.setVisibility(View.GONE);
                // Shown before it scales in, with the module set to download for the first test.
                dashboard.setVisibility(View.VISIBLE);
                moduleView.setVisibility(View.VISIBLE);
                moduleIcon.setImageResource(R.drawable.icon_download);
                moduleName.setText(R.string.module_download);
            }
        });

        // Reuses the locals for the dashboard scale-in from 0 to 1.
        scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1f);
        scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1f);
        ObjectAnimator showDashboard = ObjectAnimator.ofPropertyValuesHolder(dashboard, scaleX, scaleY);
        showDashboard.setDuration(300);
        showDashboard.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The download test starts only once the dashboard is fully shown.
                startDownloadTest();
            }
        });

        ObjectAnimator scannerAnimator = ObjectAnimator.ofFloat(dashboardScanner, View.ROTATION, 0, 360);
        scannerAnimator.setDuration(700);
        scannerAnimator.setInterpolator(new LinearInterpolator());
        scannerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scannerAnimator.setRepeatMode(ValueAnimator.RESTART);

        dashboardAnimator = new AnimatorSet();
        // The order is hideScanner, then showDashboard, then the endless rotation.
        dashboardAnimator.play(showDashboard).after(hideScanner).before(scannerAnimator);
    }

    /**
     * Builds the switch from download to upload: the module flips out and back in, the speed text
     * fades out and in, and then the scanner spins. The upload test starts when the fade-in ends.
     */
    private void createModuleAnimations() {
        ObjectAnimator hideSpeedText = ObjectAnimator.ofFloat(speedText, View.ALPHA, 1f, 0);
        hideSpeedText.setDuration(300);
        hideSpeedText.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // The readout is reset while invisible, so the upload shows from 0.0.
                speedText.setText("0.0");
            }
        });

        ObjectAnimator showSpeedText = ObjectAnimator.ofFloat(speedText, View.ALPHA, 0, 1f);
        showSpeedText.setDuration(300);
        showSpeedText.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                startUploadTest();
            }
        });

        ObjectAnimator hideModule = ObjectAnimator.ofFloat(moduleView, View.ROTATION_X, 0, 90);
        hideModule.setDuration(300);
        hideModule.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The second process points run 600 as the flip to upload begins.
                endPoints.start(600);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The content is swapped at the midpoint of the flip, when the module stands
                // edge-on at 90 degrees, so the change is not seen.
                moduleIcon.setImageResource(R.drawable.icon_upload);
                moduleName.setText(R.string.module_upload);
            }
        });

        // Comes in from the opposite side, -90 to 0, completing the flip.
        ObjectAnimator showModule = ObjectAnimator.ofFloat(moduleView, View.ROTATION_X, -90, 0);
        showModule.setDuration(300);

        ObjectAnimator scannerAnimator = ObjectAnimator.ofFloat(dashboardScanner, View.ROTATION, 0, 360);
        scannerAnimator.setDuration(700);
        scannerAnimator.setInterpolator(new LinearInterpolator());
        scannerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scannerAnimator.setRepeatMode(ValueAnimator.RESTART);

        AnimatorSet set = new AnimatorSet();
        set.play(hideModule).before(showModule);
        set.play(showModule).before(hideSpeedText);
        // The full order is hideModule, showModule, hideSpeedText, showSpeedText, then the endless
        // rotation.
        set.play(showSpeedText).before(scannerAnimator).after(hideSpeedText);
        finishAnimator = set;
    }

    /**
     * Sole route to the result screen. After the first call, finished makes later calls do
     * nothing, so late callbacks or the network receiver cannot open a second screen.
     */
    final void openResultAndFinish() {
        if (!finished) {
            finished = true;
            int[] location = new int[2];
            View modulesView = findViewById(R.id.modules);
            // The modules view's vertical window position is passed on as "position".
            modulesView.getLocationInWindow(location);

            // If put throws, the object created here is still sent with whatever fields it already
            // holds.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("network", networkName);
                // Reads securityState.value, so the state must be set before this method is
                // reached.
                jsonObject.put("status", securityState.value);
            } catch (JSONException e) {

            }
            EventTracker.getInstance(this).trackEventJson("sdone", jsonObject);

            Intent intent = new Intent(SecurityScanActivity.this, SecurityResultActivity.class);
            intent.putExtra("state", securityState.value);
            intent.putExtra("download", downloadSpeed);
            intent.putExtra("upload", uploadSpeed);
            intent.putExtra("position", location[1]);
            intent.putExtra("scene.sceneitem.entrancetype", entranceType.name());

            startActivity(intent);
            // The scan screen closes right after launching the result, and onDestroy then cancels
            // the remaining work.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Registered without condition in initNetworkState, so this always has a matching
        // registration.
        unregisterReceiver(networkReceiver);
        // Delayed steps, such as the start of the upload test, must not run after destroy.
        handler.removeCallbacksAndMessages(null);
        // A non-null checker means the network was available at start, so the tester and all three
        // animator sets exist too.
        if (checker != null) {
            checker.cancel();
            speedTester.stopDownload();
            speedTester.stopUpload();
            startAnimator.cancel();
            dashboardAnimator.cancel();
            finishAnimator.cancel();
        }
        // Dismissed while still showing so its window does not outlive the activity.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }
}
