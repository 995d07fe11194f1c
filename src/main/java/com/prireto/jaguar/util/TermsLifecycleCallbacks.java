package com.prireto.jaguar.util;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.prireto.jaguar.AppLocator;

import jlr.sharedlib.model.CurrentVehicle;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The watch screens' presenter base. A screen attaches its view when it is created and detaches it
 * when it is destroyed; what the presenter subscribed to in between ends with the view. Requests
 * to the phone go over the Data Layer client that AppLocator keeps.
 */
public abstract class TermsLifecycleCallbacks<V extends BaseViewContract> {
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private V view;

    public final void attachView(V view) {
        this.view = view;
        // A new set on each attach. Once unsubscribed, a CompositeSubscription ends anything added
        // to it at once, so the old one would cancel new subscriptions immediately.
        subscriptions = new CompositeSubscription();
        onAttach(view);
    }

    public final void detachView() {
        // Ends everything added since attachView before the view is dropped, so no callback
        // arrives for a view that is gone.
        subscriptions.unsubscribe();
        view = null;
    }

    protected abstract void onAttach(V view);

    protected V getView() {
        return view;
    }

    /** Keeps the subscription until the view is detached. */
    protected void untilDetached(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * Follows what the phone sent of the vehicle, on the main thread, until the view is detached: a
     * vehicle to show, nobody signed in on the phone, or a stolen vehicle. Only the latest state
     * counts, so states the phone sends faster than the main thread takes them are passed over.
     */
    protected void followVehicle(Action1<CurrentVehicle> shown, Action0 notSignedIn, Action0 stolen) {
        // Not signed in wins over stolen, and both win over a vehicle. A state with none of the
        // three is ignored.
        untilDetached(AppLocator.provideVehicleStatus().onBackpressureLatest().observeOn(AndroidSchedulers.mainThread()).subscribe(state -> {
            if (state.isNotSignedIn()) {
                notSignedIn.call();
            } else if (state.isStolen()) {
                stolen.call();
            } else if (state.getVehicle() != null) {
                shown.call(state.getVehicle());
            }
        }));
    }

    /** Asks the phone for the signed-in vehicle; it answers with the vehicle, or that nobody is signed in. */
    protected static void requestVehicle() {
        // The path alone says what is asked; the message has no payload.
        sendMessage("/request_vehicle_status", new byte[0]);
    }

    protected static void sendData(PutDataRequest request) {
        Wearable.DataApi.putDataItem(AppLocator.provideApiClient(), request);
    }

    /** A data request whose timestamp makes each one a change, so a repeat reaches the phone too. */
    protected static PutDataMapRequest request(String path) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        return request;
    }

    /** Sends a message to each connected phone. */
    protected static void sendMessage(final String path, final byte[] payload) {
        final GoogleApiClient client = AppLocator.provideApiClient();
        // The nodes are looked up on each send, so a phone connected later is reached too. With
        // none connected, nothing is sent.
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(result -> {
            for (Node node : result.getNodes()) {
                Wearable.MessageApi.sendMessage(client, node.getId(), path, payload);
            }
        });
    }
}
