// Stand-in for the ad network's SDK (see README): it has one ad slot, 0.
package com.mivorio.dev741887.app865780;

import android.content.Context;

public final class AppConfig {
    public static int getAdSlotId(Context context) {
        return 0;
    }
}
