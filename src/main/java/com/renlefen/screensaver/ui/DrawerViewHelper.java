/*
 * Turns touch events on a content view into a horizontal drawer drag by shifting the view's left
 * and right margins, and reports progress and the open or close decision to a DrawerCallback.
 * onTouchDown, onTouchMove and onTouchUp must be fed one gesture in that order. Down records the
 * start point and uses the ad type found among the view's children to decide whether the view may
 * follow the finger. Move measures the signed distance and locks the gesture to horizontal or
 * vertical once it leaves the touch slop. Up compares the distance with a threshold, fires the
 * callback, restores the margins and clears the gesture state. Each entry point first runs the
 * lazy layout setup, which needs a measured view with margin layout params.
 */
package com.renlefen.screensaver.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.renlefen.screensaver.ResourceIds;
import com.renlefen.screensaver.ad.extra.AdSourceView;
import com.renlefen.screensaver.util.AdTypeResolver;
import com.renlefen.screensaver.util.DebugLog;

/**
 * DrawerViewHelper - 抽屉手势处理
 * <p>
 * 负责触摸拖拽计算、margin偏移、滑动手势检测。
 */
public class DrawerViewHelper {

    private static boolean DEBUG = DebugLog.ENABLED;
    private static String TAG = "DrawerViewHelper";

    /**
     * Fraction of the view width a drag must cover to count as complete: a 1000 px wide view gives
     * a dragLimit of 300 px. It is a public static, so a change affects every helper that finishes
     * setup afterwards.
     */
    public static float SWIPE_RATIO = 0.3f;
    /**
     * True once setup has concluded for good, whether it worked or not; layoutReady below records
     * whether it succeeded.
     */
    private boolean layoutInitialized = false;

    private View view;
    private ViewGroup adLayout;
    ViewGroup.MarginLayoutParams marginParams;
    private int viewWidth;
    private int dragLimit;
    private int touchSlop;

    private boolean layoutReady = false;
    private int downRawX = 0;
    private int downRawY = 0;
    /**
     * Last horizontal distance seen in onTouchMove, positive when the finger moved left of the
     * down point; onTouchUp reads it to choose between opening and closing.
     */
    private int dragDeltaX = 0;
    /**
     * gestureStarted turns true once the finger leaves the touch slop, and horizontalDrag is fixed
     * at that same moment and not revised until resetGesture.
     */
    private boolean gestureStarted = false;
    private boolean horizontalDrag = false;

    /**
     * Recomputed on every down from the ad strategy and ad type; when false the view does not move
     * and onDrag is not called.
     */
    private boolean horizontalScrollEnabled;
    /**
     * Margins captured at setup form the rest position that applyOffset shifts from and
     * settleDrawer restores.
     */
    private int initialLeftMargin;
    private int initialRightMargin;
    private DrawerCallback callback;

    private String adViewType;
    private int bottomMarginPx;

    public DrawerViewHelper(View view) {
        this.view = view;
    }

    /**
     * 首次创建内容view的时候初始化，避免在view已经不存在的情况下对其进行操作。
     */
    public boolean initLayoutParams() {
        // After setup has concluded, the stored result is returned without touching the view
        // again.
        if (layoutInitialized) return layoutReady;
        // A null view, or layout params without margins, ends setup with layoutReady false, so
        // this and every touch handler report false for the rest of the helper's life.
        if (view == null) {
            layoutInitialized = true;
            return false;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            layoutInitialized = true;
            return false;
        }

        marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
        viewWidth = view.getWidth();
        // A zero width means the view has not been measured yet; layoutInitialized stays false so
        // the next call retries.
        if (viewWidth == 0) {
            return false;
        }

        // For example, a width of 720 px gives a dragLimit of 216 px.
        dragLimit = (int) (viewWidth * SWIPE_RATIO);
        Context context = view.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initialLeftMargin = marginParams.leftMargin;
        initialRightMargin = marginParams.rightMargin;


        // adViewType is only set in onTouchDown, so on the first setup it is still null and the
        // non-"mopubb" bottom margin applies until a down finds the ad type.
        applyMargins(context);
        layoutInitialized = true;
        layoutReady = true;
        return true;
    }

    /**
     * Picks the bottom margin by ad type: only the exact string "mopubb" gets the first dimension,
     * and anything else, including null, gets the second. setLayoutParams is needed for the new
     * margin to take effect.
     */
    private void applyMargins(Context context) {
        if ("mopubb".equals(adViewType)) {
            bottomMarginPx = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.jfxh_pxvuuy_wkp_zfiqnn_wvuw_zwvagy_nfmmfz_zwd);
        } else {
            bottomMarginPx = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.jfxh_pxvuuy_wkp_wvuw_zwvagy_nfmmfz_zwd);
        }

        marginParams.bottomMargin = bottomMarginPx;
        view.setLayoutParams(marginParams);
    }

    private boolean ensureInitialized() {
        return initLayoutParams();
    }

    public void setCallback(DrawerCallback cb) {
        this.callback = cb;
    }

    /**
     * Always returns false, so the down event is never consumed here. findAdType runs before the
     * listener check because it is also what records adLayout.
     */
    public boolean onTouchDown(MotionEvent event) {
        if (ensureInitialized()) {
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();
            adViewType = findAdType();
            int adStrategy = AdTypeResolver.getAdStrategy(view.getContext(), adViewType);
            applyMargins(view.getContext());

            // A later-added ad child re-resolves the type and bottom margin through this listener;
            // each down installs a fresh listener in place of the previous one.
            if (adLayout != null) {
                adLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        adViewType = findAdType();
                        if (DebugLog.ENABLED) DebugLog.log(TAG, "onChild View add type == " + adViewType);
                        applyMargins(view.getContext());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }

            // For example, strategy 4 or type "admob" keeps the view in place with no onDrag
            // calls, though onTouchUp still judges the drag.
            horizontalScrollEnabled = adStrategy != 3
                    && adStrategy != 4
                    && adStrategy != 5
                    && !"admob".equals(adViewType);

            if (DebugLog.ENABLED) {
                DebugLog.log(TAG, "handleTouchEventDown adStratety : " + adStrategy + " - adViewType : " + adViewType + " - mCanHorizontalScroll : " + horizontalScrollEnabled);
            }
        }
        return false;
    }

    /**
     * Always returns false. Distances are down minus current, so moving the finger left gives a
     * positive deltaX.
     */
    public boolean onTouchMove(MotionEvent event) {
        if (ensureInitialized()) {
            int deltaX = (int) (downRawX - event.getRawX());
            int deltaY = (int) (downRawY - event.getRawY());

            // The gesture starts when either axis reaches touchSlop, and its direction is decided
            // only then; a tie or a larger vertical move leaves horizontalDrag false for the whole
            // gesture. With slop 8, deltaX 10 and deltaY 4 give a horizontal drag.
            if (!gestureStarted && (!isWithinSlop(deltaX) || !isWithinSlop(deltaY))) {
                gestureStarted = true;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    horizontalDrag = true;
                }
            }

            if (gestureStarted && horizontalDrag) {
                dragDeltaX = deltaX;

                // 允许水平滑动时，视图随手指偏移
                if (horizontalScrollEnabled) {
                    applyOffset(deltaX);

                    if (callback != null) {
                        float progress;
                        // Progress is clamped to ±1 past dragLimit: with dragLimit 300, deltaX 150
                        // gives 0.5 and deltaX -450 gives -1.
                        if (Math.abs(deltaX) >= dragLimit) {
                            progress = deltaX > 0 ? 1f : -1f;
                        } else {
                            progress = (float) deltaX / dragLimit;
                        }
                        callback.onDrag(progress);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shifts the view without changing its width: rest margins 0 and 0 with moveDeltaX 50 give
     * left -50 and right 50, moving the view 50 px left.
     */
    private void applyOffset(int moveDeltaX) {
        marginParams.leftMargin = initialLeftMargin - moveDeltaX;
        marginParams.rightMargin = initialRightMargin + moveDeltaX;
        view.setLayoutParams(marginParams);
    }

    /**
     * consumed is read before resetGesture clears it. The result is true only when the finger left
     * the slop and the ad type is not "admob".
     */
    public boolean onTouchUp(MotionEvent event) {
        boolean consumed = gestureStarted;
        if (ensureInitialized()) {
            if (horizontalDrag) {
                int adStrategy = AdTypeResolver.getAdStrategy(view.getContext(), adViewType);
                // Strategy 3 uses the touch slop as the threshold, so a short flick is enough;
                // other strategies need dragLimit. With dragLimit 300, dragDeltaX -320 fires
                // onCloseStart.
                int threshold = (adStrategy == 3) ? touchSlop : dragLimit;
                boolean pastThreshold = Math.abs(dragDeltaX) > threshold;
                if (pastThreshold) {
                    if (dragDeltaX > 0) {
                        if (callback != null) {
                            callback.onOpenStart();
                        }
                    } else {
                        if (callback != null) {
                            callback.onCloseStart();
                        }
                    }
                }
                // Margins are restored whether or not the threshold was passed, and onSettled
                // follows any open or close callback.
                settleDrawer();
            }
            // Gesture state is only cleared when setup succeeded.
            resetGesture();
        }
        return consumed && !"admob".equals(adViewType);
    }

    private void settleDrawer() {
        marginParams.leftMargin = initialLeftMargin;
        marginParams.rightMargin = initialRightMargin;
        view.setLayoutParams(marginParams);
        if (callback != null) {
            callback.onSettled();
        }
    }

    public boolean isEnabled() {
        return ensureInitialized();
    }

    private void resetGesture() {
        downRawX = 0;
        downRawY = 0;
        dragDeltaX = 0;
        gestureStarted = false;
        horizontalDrag = false;
    }

    private boolean isWithinSlop(int delta) {
        return Math.abs(delta) < touchSlop;
    }

    /**
     * Walks the view's direct children to find an AdLinearLayout, then that layout's children to
     * find the first AdSourceView, and returns its source type, or null if none is found. Each
     * AdLinearLayout examined is stored in adLayout; when the view has none, adLayout keeps its
     * previous value.
     */
    private String findAdType() {
        if (view instanceof ViewGroup) {
            ViewGroup contentView = (ViewGroup) view;
            int childCount = contentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = contentView.getChildAt(i);
                if (childView != null && childView instanceof AdLinearLayout) {
                    adLayout = (AdLinearLayout) childView;
                    int adCount = adLayout.getChildCount();
                    for (int j = 0; j < adCount; j++) {
                        View adView = adLayout.getChildAt(j);
                        if (adView != null && adView instanceof AdSourceView) {
                            return ((AdSourceView) adView).getSourceType();
                        }
                    }
                }
            }
        }
        return null;
    }

    // ============================================================
    // Callback Interface
    // ============================================================

    /**
     * 抽屉手势变化回调
     */
    public interface DrawerCallback {
        /**
         * 拖拽过程中，progress: 0.0~1.0为拖拽进度（负值为右滑），
         * 到达阈值时为 ±1.0
         */
        void onDrag(float progress);

        /**
         * 手指抬起后向左拖拽距离超过阈值
         */
        void onOpenStart();

        /**
         * Fired on finger-up when the finger moved right past the threshold, that is, when
         * dragDeltaX is negative.
         */
        void onCloseStart();

        /**
         * 拖拽完成，margin已恢复
         */
        void onSettled();
    }
}
