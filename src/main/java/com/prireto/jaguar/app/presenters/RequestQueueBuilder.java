/*
 * Collects a list of deferred API requests for a RequestQueuePresenter. Each addRequest wraps one
 * operation type in a TimeSource. When its computeDelay is finally called, it starts that
 * operation through the controller's strategy, tags it with the given related listener id and
 * returns the new operation id. Nothing is sent while the list is being built, and calls can be
 * chained because addRequest and build return the same builder.
 */
package com.prireto.jaguar.app.presenters;

import android.content.Context;
import android.location.Location;

import com.prireto.jaguar.api.contracts.TimeSource;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.VehiclePosition;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.operations.OperationController;
import com.cyvovel.service.VehicleDataCache;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import timber.log.Timber;

/**
 * Utility to makes a list of services.
 *
 *
 *
 */
public class RequestQueueBuilder {


    private List<TimeSource> requests = new ArrayList<TimeSource>();
    private Context context;
    private OperationController service;

    /**
     * Constructor for builder
     *
     * @param context of the requesting code for context of requests
     */
    public RequestQueueBuilder(OperationController service, Context context) {
        this.context = context;
        this.service = service;
    }

    /**
     * Add a request without any parameters.
     *
     * @param operationType type of the operation to request
     *
     */
    public RequestQueueBuilder addRequest(final Operation.Type operationType) {
        // Creating this starts nothing; the operation begins only when the queue later calls
        // computeDelay.
        TimeSource service = new TimeSource() {
            @Override
            public long computeDelay(long relatedListenerId) {
                Timber.d("RequestQueuePresenter start service: " + operationType);
                // Types without a case start no operation and return 0.
                long operationId = 0;
                switch (operationType) {
                    case VEHICLE_HEALTH_STATUS:
                        Operation vhs = RequestQueueBuilder.this.service.getStrategy().getHealthStatus();
                        vhs.setRelatedListenerId(relatedListenerId);
                        operationId = vhs.getId();
                        break;

                    case REMOTE_VEHICLE_STATUS:
                        Operation rvs = RequestQueueBuilder.this.service.getStrategy().getSelectedVehicleStatus();
                        rvs.setRelatedListenerId(relatedListenerId);
                        operationId = rvs.getId();
                        break;

                    case GET_VEHICLE_POSITION:
                        Operation vp = RequestQueueBuilder.this.service.getStrategy().getVehiclePosition();
                        vp.setRelatedListenerId(relatedListenerId);
                        operationId = vp.getId();
                        break;

                    case REVERSE_GEOCODE:
                        // The location comes from the cached vehicle position; when none is
                        // cached, a blank Location is geocoded instead.
                        IPreferences preferences = RoboGuice.getInjector(context).getInstance(IPreferences.class);
                        VehiclePosition position = VehicleDataCache.initialize(preferences).getVehiclePosition(context);
                        Location location = (position != null) ? position.getLocation() : new Location("IF9");
                        Operation rg = RequestQueueBuilder.this.service.getStrategy().reverseGeocode(location);
                        rg.setRelatedListenerId(relatedListenerId);
                        operationId = rg.getId();
                        break;

                    case GET_TRIPS:
                        Operation tg = RequestQueueBuilder.this.service.getStrategy().getTrips();
                        tg.setRelatedListenerId(relatedListenerId);
                        operationId = tg.getId();
                        break;

                    default:
                        break;
                }
                return operationId;
            }
        };
        // Requests keep the order in which they were added, and the queue always runs the head of
        // the list first.
        requests.add(service);
        return this;
    }

    /**
     * Create a Request Queue Builder
     *
     * @return RequestQueueBuilder
     */
    public RequestQueueBuilder build() {
        return this;
    }

    /**
     * Returns the builder's own list, so a queue that removes finished requests from it shrinks
     * this list too.
     */
    public List<TimeSource> getRequests() {
        return requests;
    }

}
