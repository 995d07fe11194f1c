/* Stand-in for the AMap 2D map SDK (not served here): nothing needs initialising here. */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.RemoteException;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) throws RemoteException {
    }
}
