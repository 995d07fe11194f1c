/* Stand-in for the AMap 2D map SDK (not served here): an empty view holding one map object; a tap reports the camera's centre. */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    /**
     * Options are ignored; the real view applies them to its map.
     */
    public MapView(Context context, AMapOptions options) {
        this(context, new AMap());
    }

    MapView(Context context, AMap map) {
        super(context);
        this.map = map;
        // A tap on the map reports the point at the camera's centre.
        setOnClickListener(view -> {
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(map.cameraTarget);
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle state) {
    }
}
