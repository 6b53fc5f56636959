/*
 * Gathers the apps currently running on the device into a list of RunningAppItem served by index
 * through RunningAppSource. It reads running processes and, on Lollipop and later, started
 * services. load() rebuilds the list from scratch each time. Entries rejected by
 * ProcessWhitelistChecker and this app's own package are left out. A map keyed by package stops
 * service entries from repeating packages already seen.
 */
package speedtest.networksecurity.internetspeedbooster.netusage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.dianxinos.base.ServiceLocator;
import com.dianxinos.base.app.running.info.api.AppNameService;
import com.dianxinos.base.app.running.info.api.RunningAppInfo;
import com.dianxinos.base.app.running.info.api.RunningAppSource;
import com.dianxinos.base.app.running.info.model.AppNameHolder;
import com.dianxinos.base.app.running.info.model.RunningAppItem;
import com.dianxinos.base.service.ServiceRegistry;
import com.dianxinos.base.service.loader.api.ServiceFactory;
import com.dianxinos.base.service.loader.core.BaseLoader;
import com.duapps.scene.process.ProcessWhitelistChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RunningAppLoader extends BaseLoader<Object> implements
        RunningAppSource {
    private Context mContext = null;
    private boolean mLoaded = false;

    private ServiceFactory mProcessInfoFactory = null;
    private ServiceFactory mServiceInfoFactory = null;

    private List<RunningAppItem> mRunningApps = null;

    public RunningAppLoader() {
        super();
        mContext = ServiceLocator.getContext();
        initServices();
    }

    private void initServices() {
        mProcessInfoFactory = (ServiceFactory) ServiceRegistry.get().getService(ServiceFactory.class);
        mServiceInfoFactory = (ServiceFactory) ServiceRegistry.get().getService(ServiceFactory.class);
        mRunningApps = new ArrayList<RunningAppItem>();
    }

    @Override
    public void load() {
        collectRunningApps();
    }

    private void collectRunningApps() {
        // Keyed by package name; only the service pass reads it, to skip packages already
        // collected.
        Map<String, RunningAppItem> runningProcessPkgMap = new HashMap<String, RunningAppItem>();
        String ownPackageName = mContext.getPackageName();

        // Cleared at the start of each load, so getCount and getItem reflect only the latest scan.
        mRunningApps.clear();
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case the loop does not run and the
        // process part adds nothing.
        Iterator<android.app.ActivityManager.RunningAppProcessInfo> it = procInfos == null ? null
                : procInfos.iterator();

        while (it != null && it.hasNext()) {
            android.app.ActivityManager.RunningAppProcessInfo procInfo = it
                    .next();
            // Processes with no package in pkgList are skipped, since the first package is used
            // below.
            if (procInfo == null || procInfo.pkgList.length == 0) {
                continue;
            }

            int pid = procInfo.pid;
            int uid = procInfo.uid;
            String procName = procInfo.processName;

            // in most cases, the first package name is the one desired
            // other names can be got by
            // ActivityManager.getRunningServices(maxNum);
            String pkgName = procInfo.pkgList[0];
            // For processes, the checker is given the process name and uid.
            if (!ProcessWhitelistChecker.isAllowed(procName, uid)) {
                continue;
            }

            if (ownPackageName.equals(pkgName)) {
                continue;
            }

            RunningAppItem item = (RunningAppItem) ServiceLocator.get()
                    .getService(RunningAppInfo.class);
            item.setPid(pid);
            item.setUid(uid);
            item.setProcessName(procName);
            item.setImportance(procInfo.importance);
            item.setPackageName(pkgName);

            AppNameHolder appName = (AppNameHolder) ServiceLocator.get()
                    .getService(AppNameService.class,
                            AppNameHolder.class);
            appName.setPackageName(pkgName);
            item.setAppName(appName);

            // The list keeps one entry per process, so a package running two processes appears
            // twice while the map holds the later item.
            mRunningApps.add(item);
            runningProcessPkgMap.put(pkgName, item);
        }

        // for running services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Up to 100 running services are read.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = am
                    .getRunningServices(100);

            if (runningServiceInfos != null) {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                    // Only started services that are not restarting count.
                    if (runningServiceInfo.started
                            && runningServiceInfo.restarting <= 0) {
                        String pkgName = runningServiceInfo.service
                                .getPackageName();
                        if (runningProcessPkgMap.get(pkgName) != null) {
                            // process visible, package visible
                            // no need to add again.
                            continue;

                        } else {
                            // running by service, add to list.
                            if (!ProcessWhitelistChecker.isAllowed(
                                    pkgName, runningServiceInfo.uid)) {
                                continue;
                            }

                            if (!ownPackageName.equals(pkgName)) {
                                // Service-derived items are created directly and get no importance
                                // value. Putting the package in the map stops a second service of
                                // the same package from being added.
                                RunningAppItem item = new RunningAppItem();
                                item.setPid(runningServiceInfo.pid);
                                item.setUid(runningServiceInfo.uid);
                                item.setProcessName(runningServiceInfo.process);
                                item.setPackageName(pkgName);
                                AppNameHolder appName = (AppNameHolder) ServiceLocator
                                        .get()
                                        .getService(AppNameService.class,
                                                AppNameHolder.class);
                                appName.setPackageName(pkgName);
                                item.setAppName(appName);

                                mRunningApps.add(item);
                                runningProcessPkgMap.put(pkgName, item);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mRunningApps.size();
    }

    @Override
    public RunningAppInfo getItem(int index) {
        // List.get throws IndexOutOfBoundsException for an index out of range, unlike
        // NetworkAppLoader.getApp, which returns null.
        return mRunningApps.get(index);
    }

}
