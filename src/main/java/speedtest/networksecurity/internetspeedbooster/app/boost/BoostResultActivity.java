/*
 * Shows the boost result screen under a toolbar whose back arrow acts like the back key, and 1.5 s
 * after creation shows an interstitial ad through AdHelper unless the activity is finishing or
 * destroyed. Back returns result code 1 to the caller.
 */
package speedtest.networksecurity.internetspeedbooster.app.boost;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.booster.networkbooster.R;
import com.duapps.resultcard.EntranceType;
import com.renlefen.common.ads.AdHelper;

import java.lang.ref.WeakReference;

import speedtest.networksecurity.internetspeedbooster.app.BaseActivity;

/**
 * @Desc : boost result activity
 */
public class BoostResultActivity extends BaseActivity {

    /**
     * Set from the same entrance type extra BoostFragment passes; stays OUTER_FUNC when it is
     * absent or empty.
     */
    private EntranceType entranceType = EntranceType.OUTER_FUNC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_boost_result);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.tab2_name));
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            String entranceStr = intent.getStringExtra("scene.sceneitem.entrancetype");
            if (!TextUtils.isEmpty(entranceStr)) {
                entranceType = EntranceType.valueOf(entranceStr);
            }
        }

        // Posted on the decor view so it runs on the main thread after 1500 ms.
        getWindow().getDecorView().postDelayed(new ResultAdLoader(this), 1500);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives code 1 for
        // its request.
        setResult(1);
        super.onBackPressed();
    }

    private static class ResultAdLoader implements Runnable {
        /**
         * A weak reference lets the activity be collected if it goes away before the delayed run.
         */
        private WeakReference<BoostResultActivity> activityRef;

        ResultAdLoader(BoostResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            BoostResultActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // isDestroyed exists only from API 17, hence the version check; older versions rely on
            // isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed()) {
                return;
            }
            AdHelper.showInterstitialAd(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    }
}
