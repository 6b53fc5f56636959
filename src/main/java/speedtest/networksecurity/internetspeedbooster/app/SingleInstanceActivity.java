/*
 * Keeps at most one live instance of each concrete activity subclass. onCreate finishes the
 * instance last registered under the same class name, then registers the new one in a static map
 * of weak references.
 */
package speedtest.networksecurity.internetspeedbooster.app;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 辅助工具类，界面单例记录
 */
public abstract class SingleInstanceActivity extends TitleFontActivity {

    private final String className;
    //按类名记录现在存活的activity（弱引用）
    private static HashMap<String, WeakReference<SingleInstanceActivity>> activeInstances
            = new HashMap<>();

    public SingleInstanceActivity() {
        className = getClass().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SingleInstanceActivity existing = findActiveInstance(className);
        if (existing != null) {
            //若已经存在则销毁已经存在的
            existing.finish();
        }
        activeInstances.put(className, new WeakReference<>(this));
    }

    private SingleInstanceActivity findActiveInstance(String className) {
        WeakReference<SingleInstanceActivity> ref = activeInstances.get(className);
        return ref == null ? null : ref.get();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除
        if (findActiveInstance(className) == this) {
            // The entry is removed only if it still points to this instance, so an older instance
            // destroyed after its replacement leaves the newer entry in place.
            activeInstances.remove(className);
        }
    }
}
