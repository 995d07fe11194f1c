/*
 * Base for presenters that host a map inside a container layout, declaring the lifecycle calls a
 * host forwards and the map actions it can request. It holds the context and the position callback
 * only through weak references, so either may be gone when a subclass reads it.
 */
package com.cyvovel.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

import app.map.InitCallback;

import java.lang.ref.WeakReference;

/**
 * MapHostPresenter defines the base presenter for a hosted map
 */
public abstract class MapHostPresenter implements PositionCallbackSource
{
    public static final double MARKER_OFFSET_LAT=0.005;
    public static final double MARKER_OFFSET_LNG=0.005;

    protected WeakReference<PositionCallback> callback;

    /**
     * Public flag for subclasses to set; nothing here changes it.
     */
    public boolean isLoaded = false;

    @NonNull
    private final WeakReference<Context> contextRef;

    @Nullable
    protected Context getContext() {

        // Returns null once the context has been garbage collected, hence @Nullable.
        return contextRef.get();

    }

    public MapHostPresenter(Context context)
    {
        this.contextRef = new WeakReference<>(context);
    }

    public abstract void onSaveInstanceState(Bundle savedInstanceState);
    public abstract void onCreateView(Bundle savedInstanceState, RelativeLayout mMapContainer, @Nullable InitCallback initCallback);
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onDestroy();
    public abstract void onLowMemory();
    public abstract void recentreCamera();
    public abstract void updateLanguage();
    public abstract void reportCoordinates();
    public abstract void showLocation(Location loc, String description);
    public abstract void showMessage(String text);
    public abstract void showMarker(final Location loc, final String description);


    @Override
    public void setPositionCallback(final PositionCallback callback)
    {
        // Replaces any previous callback; the weak reference means this presenter never keeps the
        // callback alive.
        this.callback = new WeakReference<>(callback);
    }

    public Handler handler;
}
