/*
 * Holds bound connections to the api, poller and refresher services for a subclass and keeps its
 * context only weakly. Binding starts in the constructor and completes asynchronously through
 * three ServiceConnection callbacks. The api client reaches the refresher from whichever of the
 * two connects second. A disconnected service is bound again unless unbind() has run.
 */
package com.cyvovel.tf2.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.services.ApiService;
import com.prireto.jaguar.app.services.Refresher;
import com.prireto.jaguar.app.services.operations.OperationController;
import com.prireto.jaguar.app.services.operations.OperationService;
import com.cyvovel.service.ServicePoller;
import timber.log.Timber;

import java.lang.ref.WeakReference;

/**
 * Helper base class
 * Binds and unbinds the api, poller and refresher services
 * for derived classes
 */
public class ServiceBinder  {
    /**
     * Set by unbind() and never cleared, so after it no disconnect callback binds again.
     */
    private boolean unbinding = false;
    private OperationController refresher;
    private OperationService api;
    private ServiceListener2 listener;
    private WeakReference<Context> contextRef;

    public ServiceBinder(Context context){
        contextRef = new WeakReference<>(context);
        bindApi();
        bindPoller();
        bindRefresher();
    }

    /**
     * Binds only the api service, so hasRefresher() stays false for this variant.
     */
    public ServiceBinder(Context context,boolean console){
        contextRef = new WeakReference<>(context);
        bindApi();
    }

    /**
     * Falls back to the application context when the weak reference has been cleared, so it never
     * returns null.
     */
    @NonNull
    protected Context getAppContext() {
        Context context = contextRef.get();
        return context == null ? JLRApplication.getInstance().getApplicationContext() : context;
    }

    public void setListener(ServiceListener2 serviceListener){
        this.listener = serviceListener;
    }

    private ServiceConnection apiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            api = ((ApiService.LocalBinder) service).getService();
            // Passes the client on if the refresher connected before the api.
            if (hasRefresher()) refresher.setStrategy(api);
            if (listener != null) listener.onApiConnected();
        }

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            api = null;
            if (listener!= null) listener.onApiDisconnected();
            // Binds again after an unexpected disconnect; the listener gets onApiDisconnected now
            // and onApiConnected when the new connection arrives.
            if(!unbinding) bindApi();
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it isn't running; a lost context only logs a
     * warning.
     */
    public void bindRefresher() {
        Context context = contextRef.get();
        if (context == null) {
            Timber.w("Unable to bind refresher, context ref lost");
        } else {
            context.bindService(new Intent(context, Refresher.class), refresherConnection, Context.BIND_AUTO_CREATE);
            Timber.d("Bind service mRefresherConnection:" + refresherConnection);
        }
    }

    public void bindPoller() {
        Context context = contextRef.get();
        if (context == null) {
            Timber.w("Unable to bind poller, context ref lost");
        } else {
            context.bindService(new Intent(context,ServicePoller.class), pollerConnection, Context.BIND_AUTO_CREATE);
            Timber.d("Bind service mPollerConnection:" + pollerConnection);
        }
    }

    private ServiceConnection refresherConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // The api client is handed over here if the api service connected first; if it
            // connects later, the api connection hands it over instead.
            refresher = ((Refresher.LocalBinder) service).getService();
            if (isApiBound()) {
                refresher.setStrategy(api);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            refresher = null;
            if(!unbinding) bindRefresher();
        }
    };

    /**
     * The poller's binder is never used; this connection only keeps the service bound and binds it
     * again after a disconnect.
     */
    private ServiceConnection pollerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {

        }

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            if(!unbinding) bindPoller();
        }
    };

    protected boolean hasRefresher () {
        return refresher != null;
    }

    protected boolean isApiBound (){
        return api != null;
    }

    /**
     * Starts a bind when none is held but returns the field as it is, so it yields null until
     * onServiceConnected arrives.
     */
    protected OperationService getApiClient () {
        if (!isApiBound()){
            bindApi();
        }
        return api;
    }

    /**
     * Reports when the api client becomes usable or is lost; the listener may be null, and every
     * call checks for that.
     */
    public interface ServiceListener2 {
        void onApiConnected();
        void onApiDisconnected();
    }

    private void bindApi() {
        Context mContext = contextRef.get();
        if (mContext == null) {
            Timber.w("Unable to bind service, context ref lost");
        } else {
            mContext.bindService(new Intent(mContext, ApiService.class), apiConnection, Context.BIND_AUTO_CREATE);
            Timber.d("Bind service mServiceConnection:" + apiConnection);
        }
    }

    /**
     * With a lost context nothing is unbound and unbinding stays false, so later disconnects still
     * bind again.
     */
    public void unbind() {
        Context context = contextRef.get();
        if (context == null) {
            Timber.w("LC: Unable to unbind service, context ref lost");
        } else {
            unbinding = true;
            // Api, poller and refresher are always attempted; an IllegalArgumentException from a
            // connection that was never registered is caught and printed.
            try {
                context.unbindService(apiConnection);
                Timber.d("LC: Unbinded service mServiceConnection:" + apiConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unbindService(pollerConnection);
                Timber.d("LC: Unbinded service mPollerConnection:" + pollerConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                context.unbindService(refresherConnection);
                Timber.d("LC: Unbinded service mRefresherConnection:" + refresherConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
