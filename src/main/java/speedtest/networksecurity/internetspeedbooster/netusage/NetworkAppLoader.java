/*
 * Builds a list of running apps that hold the INTERNET permission and have sent or received data,
 * with per-uid byte counts, and serves it by index to traffic screens. refresh() clears the list,
 * has the RunningAppSource reload, and reads each uid's traffic from TrafficStats or a fallback
 * reader. It then drops trusted packages, marks messaging packages unselected and the rest
 * selected, and sorts. getAppCount and getApp read only the list built by the last refresh.
 */
package speedtest.networksecurity.internetspeedbooster.netusage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.dianxinos.base.ServiceLocator;
import com.dianxinos.base.app.running.info.api.AppNameService;
import com.dianxinos.base.app.running.info.api.RunningAppInfo;
import com.dianxinos.base.app.running.info.api.RunningAppSource;
import com.dianxinos.base.app.running.info.model.AppNameHolder;
import com.dianxinos.base.service.ServiceRegistry;
import com.dianxinos.base.service.loader.api.ServiceFactory;
import com.dianxinos.base.service.loader.core.BaseLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import speedtest.networksecurity.internetspeedbooster.common.network.UidTrafficReader;
import speedtest.networksecurity.internetspeedbooster.core.AppRuntime;
import speedtest.networksecurity.internetspeedbooster.core.traffic.model.AppInfo;
import speedtest.networksecurity.internetspeedbooster.core.traffic.model.TrafficAppSource;
import speedtest.networksecurity.internetspeedbooster.core.traffic.model.TrafficObserver;

public class NetworkAppLoader extends BaseLoader<TrafficObserver> implements
        TrafficAppSource {
    /**
     * Static, so shared by all instances for the process lifetime. It turns true the first time
     * TrafficStats reports bytes for any uid; after that, uids with zero TrafficStats counts are
     * skipped without trying the fallback reader.
     */
    private static boolean sUidStatsSupported = false;
    private Context mContext = null;
    private boolean loading = false;

    private ServiceFactory mTotalTrafficFactory = null;
    private ServiceFactory mTrafficInfoFactory = null;
    private RunningAppSource mRunningAppSource = null;
    private List<TrafficAppItem> mTrafficApps = null;

    public NetworkAppLoader() {
        super();
        mContext = AppRuntime.getContext();
        initServices();
    }

    private void initServices() {
        mTotalTrafficFactory = (ServiceFactory) ServiceRegistry.get().getService(ServiceFactory.class);
        mTrafficInfoFactory = (ServiceFactory) ServiceRegistry.get().getService(ServiceFactory.class);
        mRunningAppSource = (RunningAppSource) AppRuntime.get().getService(RunningAppSource.class);
        mTrafficApps = new ArrayList<TrafficAppItem>();
    }

    public void refresh() {
        loadTrafficApps();
    }

    private void loadTrafficApps() {
        // The list is cleared first so repeated refresh() calls don't stack duplicates.
        clearApps();
        PackageManager pm = mContext.getPackageManager();
        // The running-app source is reloaded on every refresh, so the loop sees current processes.
        mRunningAppSource.load();
        int size = mRunningAppSource.getCount();
        RunningAppInfo appInfo = null;
        for (int i = 0; i < size; i++) {
            appInfo = mRunningAppSource.getItem(i);
            // Null entries and packages without the INTERNET permission are skipped.
            if (appInfo != null
                    && pm.checkPermission("android.permission.INTERNET",
                    appInfo.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                long txBytes = TrafficStats.getUidTxBytes(appInfo.getUid());
                long rxBytes = TrafficStats.getUidRxBytes(appInfo.getUid());
                // 系统统计有数据时直接使用，否则尝试另一种读取方式
                if (txBytes < 1 && rxBytes < 1) {
                    if (!sUidStatsSupported) {
                        txBytes = UidTrafficReader.getTxBytes(appInfo.getUid());
                        rxBytes = UidTrafficReader.getRxBytes(appInfo.getUid());
                        // An app with no bytes from either source is left out. For example,
                        // TrafficStats giving 0 and 0 while still unsupported, with the reader
                        // giving tx 0 and rx 2048, keeps the app with 2048 received bytes.
                        if (txBytes < 1 && rxBytes < 1) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    sUidStatsSupported = true;
                }
                // Each item is filled from the running-app entry plus the chosen byte counts and
                // starts unchecked.
                TrafficAppItem item = (TrafficAppItem) AppRuntime.get()
                        .getService(AppInfo.class);
                item.setPid(appInfo.getPid());
                item.setUid(appInfo.getUid());
                item.setProcessName(appInfo.getProcessName());
                item.setPackageName(appInfo.getPackageName());
                item.setTxBytes(txBytes);
                item.setRxBytes(rxBytes);
                item.setChecked(false);
                AppNameHolder appName = (AppNameHolder) ServiceLocator.get()
                        .getService(AppNameService.class);
                appName.setPackageName(appInfo.getPackageName());
                item.setAppName(appName);
                // Trusted packages are not added at all, messaging packages are added unselected
                // and all others selected; trust is tested first, so a package in both sets is
                // dropped.
                if (PackageFilter.isTrusted(item)) {
                } else if (PackageFilter.isMessagingApp(item)) {
                    item.setSelected(false);
                    mTrafficApps.add(item);
                } else {
                    item.setSelected(true);
                    mTrafficApps.add(item);
                }
            }
        }
        Collections.sort(mTrafficApps, new TrafficComparator());
    }

    public int getAppCount() {
        return mTrafficApps.size();
    }

    /**
     * An index outside the list returns null instead of throwing.
     */
    public AppInfo getApp(int index) {
        if (index < 0 || index >= mTrafficApps.size()) {
            return null;
        }
        return mTrafficApps.get(index);
    }

    public void clearApps() {
        mTrafficApps.clear();
    }

    /**
     * Orders selected items before unselected ones, and within the same selection state puts the
     * larger tx+rx total first, returning 0 on equal totals. For example, selected 10 MB,
     * unselected 50 MB and selected 20 MB sort as 20 MB, 10 MB, 50 MB.
     */
    private class TrafficComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareTraffic((TrafficAppItem) o1, (TrafficAppItem) o2);
        }

        public int compareTraffic(TrafficAppItem a, TrafficAppItem b) {
            if ((a.isSelected() && b.isSelected()) || (!a.isSelected() && !b.isSelected())) {
                if ((a.getTxBytes() + a.getRxBytes()) > (b.getTxBytes() + b.getRxBytes())) {
                    return -1;
                } else if ((a.getTxBytes() + a.getRxBytes()) < (b.getTxBytes() + b.getRxBytes())) {
                    return 1;
                }
            } else if (a.isSelected()) {
                return -1;
            } else if (b.isSelected()) {
                return 1;
            }
            return 0;
        }
    }
}
