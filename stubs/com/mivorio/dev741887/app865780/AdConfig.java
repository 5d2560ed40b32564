// Stand-in for the ad network's SDK (see README): the placements the app names.
package com.mivorio.dev741887.app865780;

public final class AdConfig {
    public enum AdPlacement {
        CONTENT
    }
}
