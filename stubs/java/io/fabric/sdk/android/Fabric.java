// Stand-in for the Fabric kit host (crash reporting set-up); it keeps the kits it is given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;
    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        instance = new Fabric(kits);
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }
}
