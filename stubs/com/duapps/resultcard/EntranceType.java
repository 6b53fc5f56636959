// Stand-in for the result-card SDK's entrance type: how the user reached a result page.
package com.duapps.resultcard;

public enum EntranceType {
    /** From one of the app's own functions. */
    OUTER_FUNC,
    /** From a scene notification. */
    OUTER_SCENE
}
