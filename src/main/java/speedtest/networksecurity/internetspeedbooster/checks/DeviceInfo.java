/*
 * Carries one scanned device's addresses and names between Android components. It flattens its six
 * string fields into a Parcel and rebuilds them through CREATOR. writeToParcel and the Parcel
 * constructor must keep the same field order, because Parcel strings carry no names and a swap
 * would silently exchange values.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device found on the Wi-Fi subnet. Any field may be null when it is not known.
 */
public class DeviceInfo implements Parcelable {
    public String ip;
    public String mac;
    public String vendor;
    public String hostName;
    public String netbiosName;
    public String netbiosDomain;

    /**
     * Leaves every field null, to be assigned directly afterwards.
     */
    public DeviceInfo() {
    }

    /**
     * Used only by CREATOR. Null strings round-trip as null, so unknown fields stay unknown after
     * unparcelling.
     */
    protected DeviceInfo(Parcel in) {
        ip = in.readString();
        mac = in.readString();
        vendor = in.readString();
        hostName = in.readString();
        netbiosName = in.readString();
        netbiosDomain = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them.
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(vendor);
        dest.writeString(hostName);
        dest.writeString(netbiosName);
        dest.writeString(netbiosDomain);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold only strings and no file descriptors.
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
