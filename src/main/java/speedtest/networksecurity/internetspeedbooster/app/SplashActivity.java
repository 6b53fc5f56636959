/*
 * Shows the splash screen for getSplashDisplayTime milliseconds, then calls enterMainOrShowAd,
 * which either calls c() on interstitialAd once or opens MainActivity and finishes. If the delay
 * ends while the activity is paused, delayElapsed makes onResume make the call instead. After c()
 * runs, adShown is true and delayElapsed is already true, so the next onResume opens MainActivity.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.booster.networkbooster.R;
import com.renlefen.a.f;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;
import speedtest.networksecurity.internetspeedbooster.common.EventTracker;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class SplashActivity extends TitleFontActivity {

    private boolean paused;
    private boolean delayElapsed;
    private boolean adShown;
    private f interstitialAd;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSplashWindow();
        setContentView(R.layout.activity_splash);
        long delayMillis = AppSettings.getSplashDisplayTime(NetBoosterApp.getInstance());
        // Runs once; delayElapsed is set even when the activity is paused, and onResume uses it to
        // finish the step later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    if (!delayElapsed) {
                        enterMainOrShowAd();
                    }
                }
                delayElapsed = true;
            }
        }, delayMillis);
        Logger.debug("SplashActivity", "DELAY_TIME = " + delayMillis);
        EventTracker.getInstance(getApplicationContext()).trackEvent("splash", "show", 1);
        Logger.debug("SplashActivity", "time1 = " + System.currentTimeMillis());
        //启动页面开始加载admob广告
        interstitialAd = com.renlefen.common.b.a_2.b(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.a();
    }

    private void initSplashWindow() {
    }

    private void enterMainOrShowAd() {
        String enterMainSource = getIntent().getStringExtra("enter_main_source");
        com.dianxinos.outerads.d.a().c();
        // Only the first call can take this branch, and only when interstitialAd.b() is true;
        // every later call opens MainActivity.
        if (!adShown && interstitialAd.b()) {
            interstitialAd.c();
            adShown = true;
        } else {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            // Forwards the launch's enter_main_source extra unchanged, or null if it is absent.
            intent.putExtra("enter_main_source", enterMainSource);
            startActivity(intent);
            Logger.debug("SplashActivity", "enter mainActivity");
            overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (delayElapsed) {
            delayElapsed = false;
            enterMainOrShowAd();
        }
    }

    /**
     * Back is ignored, so the splash cannot be left before the next step.
     */
    @Override
    public void onBackPressed() {
        //no op
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed runnable so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
