// Stand-in for the result-card SDK's preloader: there are no cards to fetch.
package com.duapps.resultcard.ui;

import android.content.Context;

import com.duapps.resultcard.EntranceType;

public class ResultCardPreloader {

    private ResultCardPreloader() {
    }

    public static void preload(Context context, EntranceType type) {
    }
}
