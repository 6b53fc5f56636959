/*
 * Copies two dimension resource ids from the app's R class into constants of the nested DimenIds
 * class, keeping their names.
 */
package com.renlefen.screensaver;

import com.booster.networkbooster.R;

/**
 * Resource ids the screen saver reads, under the names its code uses.
 */
public final class ResourceIds {

    public static final class DimenIds {
        public static final int jfxh_pxvuuy_wkp_zfiqnn_wvuw_zwvagy_nfmmfz_zwd = R.dimen.jfxh_pxvuuy_wkp_zfiqnn_wvuw_zwvagy_nfmmfz_zwd;
        public static final int jfxh_pxvuuy_wkp_wvuw_zwvagy_nfmmfz_zwd = R.dimen.jfxh_pxvuuy_wkp_wvuw_zwvagy_nfmmfz_zwd;
    }
}
