/*
 * Forwards a finished load to every TrafficObserver registered on mLoader, iterating while holding
 * mLoader.lock. mLoader must be assigned before onLoadFinished runs, and load starts are ignored.
 */
package speedtest.networksecurity.internetspeedbooster.netusage;

import com.dianxinos.base.service.loader.api.DataListener;

import java.util.Iterator;

import speedtest.networksecurity.internetspeedbooster.core.traffic.model.TrafficObserver;

class NetworkAppLoaderListener implements DataListener {
    NetworkAppLoader mLoader;

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinished() {
        synchronized (mLoader.lock) {
            for (Iterator i = mLoader.getObservers().iterator(); i.hasNext(); ) {
                TrafficObserver o = (TrafficObserver) i.next();
                o.onTrafficLoaded();
            }
        }
    }
}
