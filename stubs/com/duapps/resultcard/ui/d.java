// Stand-in for the result-card SDK's entrance recorder: only remembers the last entrance type.
package com.duapps.resultcard.ui;

import android.content.Context;

import com.duapps.resultcard.EntranceType;

public class d {
    private static volatile EntranceType sEntranceType;

    private d() {
    }

    public static void b(Context context, EntranceType type) {
        sEntranceType = type;
    }
}
