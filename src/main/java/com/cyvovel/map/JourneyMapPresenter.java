package com.cyvovel.map;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import com.prireto.jaguar.app.models.Waypoint;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Base for journey maps: holds the context and position callback weakly so the presenter does not
 * keep either alive.
 */
public abstract class JourneyMapPresenter implements PositionCallbackSource
{
    protected WeakReference<PositionCallback> callback;
    protected WeakReference<Context> context;

    public JourneyMapPresenter(final Context context)
    {
        this.context = new WeakReference<>(context);
    }

    /**
     * Attaches the map click listeners.
     */
    public abstract void attachListeners();

    /**
     * Draws route on map.
     *
     * @param waypoints all waypoints for the route
     * @param outsideUKMessage view shown when no route can be drawn
     */
    public abstract void drawRoute(List<Waypoint> waypoints, TextView outsideUKMessage);

    /**
     * set start and end marker times.
     */
    public abstract void setMarkerTimes(Date startTime, Date endTime);

    public abstract void setLocations(Location start, Location end);

    public abstract void updateLanguage();

    @Override
    public void setPositionCallback(final PositionCallback callback)
    {
        // Callers must keep their own reference to the callback; otherwise it can be collected and
        // get() returns null.
        this.callback = new WeakReference<>(callback);
    }

}
