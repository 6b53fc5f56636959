/*
 * Binds three rows of a result screen: security, download and upload. Each row is an included
 * layout found by id, with its own icon, DuProgressBar and name. The security row ends in one of
 * three verdict icons and labels set by setSecurityState. The download and upload rows each run
 * their start method, then their show method, which swaps the icon for the converted speed and its
 * unit.
 */
package speedtest.networksecurity.internetspeedbooster.app.security;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.booster.networkbooster.R;

import speedtest.networksecurity.internetspeedbooster.speedtest.SpeedUnit;

public class SecurityItemViews {
    private ImageView securityIcon;
    private DuProgressBar securityProgress;
    private TextView securityName;

    private ImageView downloadIcon;
    private DuProgressBar downloadProgress;
    private TextView downloadDesc;
    private TextView downloadUnit;

    private ImageView uploadIcon;
    private DuProgressBar uploadProgress;
    private TextView uploadDesc;
    private TextView uploadUnit;

    /**
     * Each row's name and default icon are set here; the security row starts in the Safe look
     * until setSecurityState changes it.
     */
    public SecurityItemViews(View rootView) {
        View securityItem = rootView.findViewById(R.id.security);
        ImageView iconView = (ImageView) securityItem.findViewById(android.support.design.R.id.icon);
        iconView.setImageResource(R.drawable.module_security_safe);
        this.securityIcon = iconView;
        this.securityProgress = (DuProgressBar) securityItem.findViewById(R.id.dupbar);
        TextView nameView = (TextView) securityItem.findViewById(R.id.name);
        nameView.setText(R.string.module_security_safe);
        this.securityName = nameView;

        View downloadItem = rootView.findViewById(R.id.download);
        ImageView downloadIcon = (ImageView) downloadItem.findViewById(android.support.design.R.id.icon);
        downloadIcon.setImageResource(R.drawable.module_download);
        this.downloadIcon = downloadIcon;
        this.downloadProgress = (DuProgressBar) downloadItem.findViewById(R.id.dupbar);
        this.downloadDesc = (TextView) downloadItem.findViewById(R.id.desc);
        this.downloadUnit = (TextView) downloadItem.findViewById(R.id.unit);
        TextView downloadName = (TextView) downloadItem.findViewById(R.id.name);
        downloadName.setText(R.string.module_download);

        View uploadItem = rootView.findViewById(R.id.upload);
        ImageView uploadIcon = (ImageView) uploadItem.findViewById(android.support.design.R.id.icon);
        uploadIcon.setImageResource(R.drawable.module_upload);
        this.uploadIcon = uploadIcon;
        this.uploadProgress = (DuProgressBar) uploadItem.findViewById(R.id.dupbar);
        this.uploadDesc = (TextView) uploadItem.findViewById(R.id.desc);
        this.uploadUnit = (TextView) uploadItem.findViewById(R.id.unit);
        TextView uploadName = (TextView) uploadItem.findViewById(R.id.name);
        uploadName.setText(R.string.module_upload);
    }

    public void showSecurityProgress(long progress) {
        securityProgress.setVisibility(View.VISIBLE);
        // Here the caller supplies the progress argument, while the download and upload rows
        // always pass 5400.
        securityProgress.startProgress(progress);
    }

    public void setSecurityState(SecurityState state) {
        // A state not matched by these cases leaves the icon and label as they were; the progress
        // bar is finished in every case.
        switch (state) {
            case Safe:
                securityIcon.setImageResource(R.drawable.module_security_safe);
                securityName.setText(R.string.module_security_safe);
                break;
            case Unencrypted:
                securityIcon.setImageResource(R.drawable.module_security_risk);
                securityName.setText(R.string.module_security_risk);
                break;
            case Unavailable:
                securityIcon.setImageResource(R.drawable.module_security_no_network);
                securityName.setText(R.string.module_security_unavailable);
                break;
        }

        securityProgress.finishProgress();
        securityProgress.setVisibility(View.VISIBLE);
    }

    public void startDownloadProgress() {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.startProgress(5400);
    }

    public void showDownloadSpeed(float speed) {
        String speedStr = String.valueOf(SpeedUnit.convertSpeed(speed));
        // The unit is chosen from the raw speed before conversion: 200 gives the Mbps label and
        // 100 the Kbps label, and 128 itself counts as Mbps.
        int unit = speed >= 128 ? R.string.net_test_mbps : R.string.net_test_kbps;
        // The icon is set to GONE so the number and unit take its place.
        downloadIcon.setVisibility(View.GONE);
        downloadDesc.setText(speedStr);
        downloadDesc.setVisibility(View.VISIBLE);
        downloadUnit.setText(unit);
        downloadUnit.setVisibility(View.VISIBLE);
        downloadProgress.finishProgress();
        downloadProgress.setVisibility(View.VISIBLE);
    }

    public void startUploadProgress() {
        uploadProgress.setVisibility(View.VISIBLE);
        uploadProgress.startProgress(5400);
    }

    public void showUploadSpeed(float speed) {
        String speedStr = String.valueOf(SpeedUnit.convertSpeed(speed));
        // Uses the same 128 threshold as the download row.
        int unit = speed >= 128 ? R.string.net_test_mbps : R.string.net_test_kbps;
        uploadIcon.setVisibility(View.GONE);
        uploadDesc.setText(speedStr);
        uploadDesc.setVisibility(View.VISIBLE);
        uploadUnit.setText(unit);
        uploadUnit.setVisibility(View.VISIBLE);
        uploadProgress.finishProgress();
        uploadProgress.setVisibility(View.VISIBLE);
    }
}
