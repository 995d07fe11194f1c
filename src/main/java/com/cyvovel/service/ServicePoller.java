/*
 * Runs a sticky IntentService that hands each incoming intent to a composite of push and poll
 * strategies and receives their results as a Strategy.Listener. onCreate builds the strategy and
 * the handler list, starts the strategy and goes foreground; onDestroy stops it. A fetched status
 * replaces the stored statuses with the same customer service id. It is then dispatched to
 * registered operation listeners and forwarded to the push and vehicle-polling handlers, unless
 * the service is closed. Failures are passed on without that check.
 */
package com.cyvovel.service;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import roboguice.service.RoboIntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.api.contracts.OperationListener;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.operations.OperationListenerRegistry;
import com.cyvovel.service.strategy.CompositeStrategy;
import com.cyvovel.service.strategy.PushStrategy;
import com.cyvovel.service.strategy.PollStrategy;
import com.cyvovel.service.strategy.Strategy;
import com.cyvovel.tf2.app.ServiceStatusDispatcher;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class ServicePoller extends RoboIntentService implements OperationListenerRegistry, Strategy.Listener {
    /**
     * Extra flag marking an intent that asks for the poll to be rescheduled; shouldReschedulePoll
     * reads it back with false as the default.
     */
    public static final String RESCHEDULE_POLL_KEY_NAME = "RESCHEDULE_POLL_KEY";

    private static final int NOTIFICATION_ID = 2048;

    private ServiceStatusDispatcher statusPresenter;
    private Strategy pollerHelper;
    private List<Strategy.Listener> statusListeners;

    public ServicePoller() {
        super("Poller");
        statusPresenter = new ServiceStatusDispatcher(EventBus.getDefault());
    }

    /**
     * Builds an explicit intent to this service with the reschedule flag set to true.
     */
    public static Intent createPollIntent(@NonNull Context context) {
        Intent intent = new Intent(context, ServicePoller.class);
        intent.putExtra(RESCHEDULE_POLL_KEY_NAME, true);
        return intent;
    }

    /**
     * Sets the component on the given intent and returns that same instance, so the caller's
     * intent is changed.
     */
    public static Intent withPollerComponent(@NonNull Context context, @NonNull Intent from) {
        from.setComponent(new ComponentName(context.getPackageName(), ServicePoller.class.getName()));
        return from;
    }

    /** A push broadcast handed on to the poller, typed as a GCM push, which the push strategy reads. */
    public static Intent buildServiceIntent(@NonNull Context context, @NonNull Intent from) {
        // The copy keeps the caller's intent unchanged; only the copy gets the type and component.
        return withPollerComponent(context, new Intent(from).setType("gcm"));
    }

    public static boolean shouldReschedulePoll(@NonNull Intent intent) {
        return intent.getBooleanExtra(RESCHEDULE_POLL_KEY_NAME, false);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which onHandleIntent skips.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * From API 26 a notification builder must name an existing channel. The channel ends up with
     * importance none and private lock-screen visibility, because setImportance runs before it is
     * registered.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createForegroundChannel(NotificationManager notificationManager) {
        String channelId = "my_service_channel_id";
        String channelName = "My Foreground Service";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(chan);
        return channelId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // createPollerHelper also fills statusListeners, which both callbacks iterate, so it runs
        // before the strategy is started.
        pollerHelper = createPollerHelper();
        pollerHelper.setListener(this);
        pollerHelper.start();

        // From API 21 the service runs in the foreground with an ongoing minimum-priority
        // notification; if no notification manager is returned it stays in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationCompat.Builder builder;
                Context context = getBaseContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = createForegroundChannel(notificationManager);
                    builder = new NotificationCompat.Builder(context, channelId);
                } else {
                    builder = new NotificationCompat.Builder(context);
                }
                startForeground(NOTIFICATION_ID,
                        builder.setOngoing(true)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setPriority(Notification.PRIORITY_MIN)
                                .setContentTitle("service")
                                .build());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the strategy before leaving the foreground and before the superclass tears the
        // service down.
        pollerHelper.stop();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            pollerHelper.handleIntent(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, through which a client in the same process reaches this
        // instance.
        return new ServicePollerBinder();
    }


    // operation listener

    @Override
    public void addListener(OperationListener operationListener) {
        // The dispatcher keeps the registrations and delivers dispatched statuses and failures to
        // them.
        statusPresenter.addListener(operationListener);
    }

    @Override
    public void removeListener(OperationListener operationListener) {
        statusPresenter.removeListener(operationListener);
    }


    // polling helper callbacks

    @Override
    public void onStatusFetched(ServiceStatus status) {
        timber.log.Timber.d("RequestQueuePresenter incomingService with removing current (isSuccessful) : " + status.isSuccessful());
        // A status for a closed service is still stored but goes no further.
        if (shouldKeepPolling(status)) {
            statusPresenter.dispatch(status);
            for (Strategy.Listener listener : statusListeners) {
                listener.onStatusFetched(status);
            }
        }
    }

    @Override
    public void onFetchFailed(ServiceStatus status, Transaction transaction) {
        // Failures are always dispatched, and the handlers receive them through onFetchFailed.
        statusPresenter.dispatchFailure(status, transaction);
        for (Strategy.Listener listener : statusListeners) {
            listener.onFetchFailed(status, transaction);
        }
    }

    /**
     * Side effect: the stored statuses for this customer service id are deleted and the new one is
     * saved before the check. The check runs on the list loaded before that replacement.
     */
    private boolean shouldKeepPolling(ServiceStatus status) {
        List<ServiceStatus> storedStatus = DatabaseHelper.create(this, ServiceStatus.class)
                .find("customerServiceId = ?", new String[]{status.getCustomerServiceId()});
        replaceStoredStatus(storedStatus, status);
        return !ServiceStatus.isServiceClosed(storedStatus);
    }

    // Removes the stored statuses and saves the new one.
    private void replaceStoredStatus(List<ServiceStatus> oldStatuses, ServiceStatus newStatus) {
        for (ServiceStatus oldStatus : oldStatuses) {
            oldStatus.delete();
        }
        // The saved status is active only while it is neither successful nor failed; for example,
        // a successful status is saved with active false.
        newStatus.active = !newStatus.isSuccessful() && !newStatus.isFailed();
        newStatus.save();
    }


    // inits

    private Strategy createPollerHelper() {
        IPreferences preferences = RoboGuice.getInjector(this).getInstance(IPreferences.class);

        // Push handler first, then vehicle-polling handler; each fetched or failed status reaches
        // them in this order.
        statusListeners = new ArrayList<Strategy.Listener>();
        statusListeners.add(new PushStatusHandler(this));
        statusListeners.add(new VehiclePollingHandler(this));

        CompositeStrategy strategy = new CompositeStrategy();
        // Both strategies sit in one composite, whose listener is set in onCreate.
        strategy.addStrategy(new PushStrategy(this));
        strategy.addStrategy(new PollStrategy(this));
        return strategy;
    }

    public class ServicePollerBinder extends Binder {
        /**
         * Returns the running service itself, which only works for a client in the same process.
         */
        public ServicePoller getService() {
            return ServicePoller.this;
        }
    }
}
