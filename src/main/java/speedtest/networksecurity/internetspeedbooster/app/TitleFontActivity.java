/*
 * Applies the app's normal typeface to the toolbar title. setSupportActionBar keeps the toolbar,
 * and setTitle then searches its direct children for a TextView whose text equals the new title.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import speedtest.networksecurity.internetspeedbooster.common.FontUtils;

public class TitleFontActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleTextView;
        // With no toolbar yet the loop runs zero times, so titles set before setSupportActionBar
        // keep the default font. The match relies on super.setTitle having already put the new
        // text into the toolbar.
        final int childCount = toolbar == null ? 0 : toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = toolbar.getChildAt(i);
            titleTextView = child instanceof TextView ?
                    (TextView) child : null;
            CharSequence text = titleTextView == null ? null : titleTextView.getText();
            if (!TextUtils.isEmpty(text) && text.equals(title)) {
                Log.d("TitleFont", "setTitle font: "+title);
                titleTextView.setTypeface(FontUtils.getTypeface(Typeface.NORMAL));
            }
        }
    }
}
