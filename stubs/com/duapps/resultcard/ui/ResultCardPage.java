// Stand-in for the result-card SDK's result page: shows only the header (title and content), no cards.
package com.duapps.resultcard.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.resultcard.EntranceType;

public class ResultCardPage {
    private final Activity mActivity;
    private int mContainerId;
    private Header mHeader;
    private PageInfo mPageInfo;

    private ResultCardPage(Activity activity) {
        mActivity = activity;
    }

    public static ResultCardPage with(Activity activity) {
        return new ResultCardPage(activity);
    }

    /** The SDK's attach hook; nothing to attach here. */
    public static void attach(Activity activity) {
    }

    public ResultCardPage container(int viewId) {
        mContainerId = viewId;
        return this;
    }

    public ResultCardPage header(Header header) {
        mHeader = header;
        return this;
    }

    public ResultCardPage pageInfo(PageInfo pageInfo) {
        mPageInfo = pageInfo;
        return this;
    }

    /** Replaces the container's children with the header view. */
    @SuppressWarnings("deprecation")
    public void show() {
        ViewGroup container = mActivity.findViewById(mContainerId);
        float density = mActivity.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout headerView = new LinearLayout(mActivity);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setPadding(padding, padding, padding, padding);
        headerView.setBackgroundColor(mActivity.getResources().getColor(mHeader.backgroundColor));

        TextView title = new TextView(mActivity);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText(mHeader.title);
        headerView.addView(title);

        TextView content = new TextView(mActivity);
        content.setTextColor(Color.WHITE);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setText(mHeader.content);
        headerView.addView(content);

        container.removeAllViews();
        container.addView(headerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static class Header {
        final int backgroundColor;
        final String title;
        final String content;

        Header(int backgroundColor, String title, String content) {
            this.backgroundColor = backgroundColor;
            this.title = title;
            this.content = content;
        }
    }

    public static class HeaderBuilder {
        private int mBackgroundColor;
        private String mTitle;
        private String mContent;

        public HeaderBuilder backgroundColor(int colorRes) {
            mBackgroundColor = colorRes;
            return this;
        }

        public HeaderBuilder title(String title) {
            mTitle = title;
            return this;
        }

        public HeaderBuilder content(String content) {
            mContent = content;
            return this;
        }

        public Header build() {
            return new Header(mBackgroundColor, mTitle, mContent);
        }
    }

    public static class PageInfo {
        final String pageName;
        final EntranceType entranceType;

        public PageInfo(String pageName, EntranceType entranceType) {
            this.pageName = pageName;
            this.entranceType = entranceType;
        }
    }
}
