// Stand-in for the scene SDK's process check: only named processes of application uids are allowed.
package com.duapps.scene.process;

import android.os.Process;

public class ProcessWhitelistChecker {

    private ProcessWhitelistChecker() {
    }

    public static boolean isAllowed(String processOrPackageName, int uid) {
        return uid >= Process.FIRST_APPLICATION_UID
                && processOrPackageName != null
                && !processOrPackageName.isEmpty();
    }
}
