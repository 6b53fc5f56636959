/*
 * Builds a dialog from the common_dialog_privacy layout that callers configure piece by piece
 * before showing it. The parts are a title, one of two content styles, a device-name text field, a
 * checkbox row, an icon, and OK and Cancel buttons. The constructor looks up every view once and
 * keeps the references. Each setter then fills its part and makes it visible. Touching outside the
 * dialog cancels it.
 */
package speedtest.networksecurity.internetspeedbooster.common.network;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.booster.networkbooster.R;

public class DeviceNameDialog extends Dialog {

    private View styleTwoView;
    private View styleOneView;


    private EditText deviceNameEdit;
    private TextView contentView;
    private ImageView iconView;

    TextView titleView;
    private TextView okButton;

    private TextView cancelButton;

    private View checkboxView;
    private View checkboxFlag;
    private TextView checkboxText;

    private Context dialogContext;

    public DeviceNameDialog(Context context) {
        super(context, R.style.MyTheme_CustomDialog1);

        this.setContentView(R.layout.common_dialog_privacy);

        styleTwoView = findViewById(R.id.style2);
        styleOneView = findViewById(R.id.style1);

        okButton = (TextView) findViewById(R.id.ok_btn);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);

        this.titleView = (TextView) findViewById(android.support.design.R.id.title);

        this.deviceNameEdit = (EditText) findViewById(R.id.phone_edt);
        this.contentView = (TextView) findViewById(R.id.content_tv);

        this.iconView = (ImageView) findViewById(R.id.phone_icon);


        checkboxView = findViewById(android.support.design.R.id.checkbox);
        checkboxFlag = checkboxView.findViewById(R.id.checkbox_flag);
        checkboxText = (TextView) checkboxView.findViewById(R.id.checkbox_text);

        this.dialogContext = context;

        setCanceledOnTouchOutside(true);

    }

    /**
     * Writes to the layout's own title view and makes it visible, rather than setting the window
     * title used by the base Dialog.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(getContext().getString(titleId));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * true shows style one with its content_edit child and hides style two. false does the reverse
     * and also hides content_edit.
     */
    public void showStyle(boolean showStyleOne) {
        styleTwoView.setVisibility(showStyleOne ? View.GONE : View.VISIBLE);
        styleOneView.setVisibility(showStyleOne ? View.VISIBLE : View.GONE);


        styleOneView.findViewById(R.id.content_edit).setVisibility(showStyleOne ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches to style one, then makes the edit field a plain-text input with the device-name
     * hint.
     */
    public void showDeviceNameInput() {
        showStyle(true);
        deviceNameEdit.setHint(R.string.please_enter_device_name);

        deviceNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Makes style two visible without hiding style one, so after showDeviceNameInput both styles
     * can be shown together.
     */
    public void showContent(String content) {
        styleTwoView.setVisibility(View.VISIBLE);
        contentView.setText(content);
    }

    public void setCheckbox(int textId, boolean checked
            , final CompoundButton.OnCheckedChangeListener listener) {
        // The flag view's selected state is the checkbox state. Each click flips it and reports
        // the new value to the listener with a null button, because no CompoundButton is involved.
        // Calling setCheckbox again replaces this handler.
        checkboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = checkboxFlag.isSelected();
                checkboxFlag.setSelected(!selected);
                if (listener != null) {
                    listener.onCheckedChanged(null, !selected);
                }
            }
        });
        this.checkboxText.setText(textId);
        this.checkboxFlag.setSelected(checked);
        this.checkboxView.setVisibility(View.VISIBLE);
    }

    /**
     * A null label keeps the current text and a null listener keeps any earlier click handler. The
     * button is shown either way, and setCancelButton follows the same rules.
     */
    public void setOkButton(String label, View.OnClickListener listener) {
        TextView okBtn = this.okButton;

        okBtn.setVisibility(View.VISIBLE);
        if (label != null) {
            okBtn.setText(label);
        }

        if (listener != null) {
            okBtn.setOnClickListener(listener);
        }
    }

    public void setCancelButton(String label, View.OnClickListener listener) {
        TextView cancelBtn = this.cancelButton;
        cancelBtn.setVisibility(View.VISIBLE);
        if (label != null) {
            cancelBtn.setText(label);
        }

        if (listener != null) {
            cancelBtn.setOnClickListener(listener);
        }
    }

    /**
     * Concatenating with "" turns the Editable into a String snapshot.
     */
    public String getDeviceName() {
        return "" + deviceNameEdit.getText();
    }


    /**
     * Ids of 0 or below are ignored and the current image stays.
     */
    public void setIcon(int iconId) {
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }
    }

}
