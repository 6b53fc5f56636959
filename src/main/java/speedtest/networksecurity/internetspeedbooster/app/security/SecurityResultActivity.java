/*
 * Shows the result of a security check passed in through the launching intent. onCreate sets up
 * the toolbar, reads an optional entrance type, then calls bindResult and animateEntrance.
 * bindResult fills the icon, hint and module views from the intent extras. animateEntrance fades
 * the icon and refer view in while sliding the modules view up from an offset tied to the caller's
 * "position" extra. The animation starts on the first pre-draw pass, and two seconds after it ends
 * an interstitial ad is requested unless the activity is finishing.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.booster.networkbooster.R;
import com.duapps.resultcard.EntranceType;
import com.renlefen.common.ads.AdHelper;
import com.renlefen.screensaver.utils.DimensionUtils;
import speedtest.networksecurity.internetspeedbooster.app.TitleFontActivity;
import speedtest.networksecurity.internetspeedbooster.common.network.Logger;

public class SecurityResultActivity
        extends TitleFontActivity {
    private View icon;
    private View referView;
    private View modulesView;
    private int offsetY;
    private AnimatorSet animatorSet;
    /**
     * Stays OUTER_FUNC when the intent carries no entrance type or an empty one.
     */
    private EntranceType entranceType = EntranceType.OUTER_FUNC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_security_result);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.setTitle(this.getString(R.string.tab1_name));
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SecurityResultActivity.this.onBackPressed();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            String entranceTypeExtra = intent.getStringExtra("scene.sceneitem.entrancetype");
            if (!TextUtils.isEmpty(entranceTypeExtra)) {
                // Enum valueOf throws IllegalArgumentException if the extra does not name an
                // EntranceType constant.
                this.entranceType = EntranceType.valueOf(entranceTypeExtra);
            }
        }

        // bindResult must run before animateEntrance, because it sets offsetY and the view fields
        // that the animators target.
        bindResult();
        animateEntrance();
    }

    private void bindResult() {
        Intent intent = getIntent();
        // The start offset is the caller's position minus a point 72dp below screen center; with
        // position 1200, a 1920px screen and 72dp = 216px, offsetY = 1200 - (960 + 216) = 24, so
        // the modules start 24px lower and slide up.
        offsetY = (intent.getIntExtra("position", 0) - (DimensionUtils.getScreenHeight(this) / 2 + DimensionUtils.dpToPx(this, 72)));
        icon = findViewById(android.support.design.R.id.icon);
        icon.setAlpha(0.0F);
        referView = findViewById(R.id.refer);
        referView.setAlpha(0.0F);
        modulesView = findViewById(R.id.modules);
        modulesView.setTranslationY(offsetY);

        // The "state" extra must name a SecurityState constant; a missing extra or an unknown name
        // makes valueOf throw.
        SecurityState state = SecurityState.valueOf(intent.getStringExtra("state"));
        ((ImageView) findViewById(android.support.design.R.id.icon)).setImageResource(state == SecurityState.Safe ? R.drawable.done_ok : R.drawable.done_risk);

        TextView hint = (TextView) findViewById(R.id.hint);
        // Safe and Unencrypted each get their own text; any other state shows the unavailable
        // message.
        if (state == SecurityState.Safe) {
            hint.setText(R.string.check_result_complete);
        } else if (state == SecurityState.Unencrypted) {
            hint.setText(R.string.check_result_unencrypted);
        } else {
            hint.setText(R.string.check_result_unavailable);
        }

        SecurityItemViews securityItemViews = new SecurityItemViews(modulesView);
        securityItemViews.setSecurityState(state);
        // Both speeds default to 0 when their extras are absent.
        securityItemViews.showDownloadSpeed(intent.getFloatExtra("download", 0f));
        securityItemViews.showUploadSpeed(intent.getFloatExtra("upload", 0f));
        Logger.log("entranceType", "entranceType is " + entranceType);
    }

    private void animateEntrance() {
        Animator iconAlpha = ObjectAnimator.ofFloat(icon, View.ALPHA, new float[]{0.0F, 1.0F});
        iconAlpha.setDuration(500L);
        Animator referAlpha = ObjectAnimator.ofFloat(referView, View.ALPHA, new float[]{0.0F, 1.0F});
        referAlpha.setDuration(500L);
        Animator modulesTransY = ObjectAnimator.ofFloat(modulesView, View.TRANSLATION_Y, new float[]{this.offsetY, 0.0F});
        modulesTransY.setDuration(500L);
        this.animatorSet = new AnimatorSet();
        // All three animations run together for 500 ms.
        this.animatorSet.play(modulesTransY).with(referAlpha).with(iconAlpha);

        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Posted on the modules view, so the delayed task runs on the UI thread two
                // seconds after the entrance animation ends.
                modulesView.postDelayed(new Runnable() {
                    public void run() {
                        // Skipped once the user has left the screen.
                        if (!isFinishing()) {
                            AdHelper.showInterstitialAd(SecurityResultActivity.this, "ca-app-pub-0000000000000000/0000000000");
                        }
                    }
                }, 2000L);
            }
        });

        modulesView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Removing the listener first makes the animation start only once, on the first
                // frame after layout, when the views have their sizes.
                modulesView.getViewTreeObserver().removeOnPreDrawListener(this);
                animatorSet.start();
                return true;
            }
        });
    }
}
