/*
 * Polls the locally stored service statuses on a timer and refreshes each one from the server
 * through the inherited fetchStatus. Accepted results go to the listener. start and any
 * rescheduling intent rebuild the timer, and stop cancels it. An optional type filter limits which
 * fetched results are reported. Each tick is skipped while the user is logged out, tokens are
 * expired or the phone is unavailable. A static helper answers whether a given service id is still
 * pending in the database.
 */
package com.cyvovel.service.strategy;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.DeviceInfo;
import com.cyvovel.service.ServicePoller;

import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;
import roboguice.RoboGuice;

public class PollStrategy extends ServiceStrategy {

    private TimerTask pollTask;
    private Timer timer;

    private Operation.Type[] filterTypes = null;
    private IPreferences preferences;

    public PollStrategy(Context context) {
        super(context);
        preferences = RoboGuice.getInjector(context).getInstance(IPreferences.class);
        if ("MOCK".equals("PRODUnsigned")) {
            initStatusStore();
        }
    }

    private void initStatusStore() {
        serviceStatusDao.open();
    }

    @Override
    public void stop() {
        // Cancels the current timer only; polling resumes when start or a rescheduling intent
        // builds a new timer.
        timer.cancel();
    }

    @Override
    public void start() {
        schedulePolling();
    }

    @Override
    public void handleIntent(Intent i) {
        // A rescheduling intent restarts polling at once, and the timer already running is
        // replaced.
        if (ServicePoller.shouldReschedulePoll(i)) {
            schedulePolling();
        }
    }

    /**
     * With no filter, every type is accepted. With a filter, a type passes only if it equals one
     * of the entries. For example, the filter {A, B} accepts B and rejects C, and an empty array
     * rejects every type.
     */
    public boolean acceptsType(Operation.Type type) {
        if (filterTypes != null) {
            for (Operation.Type t : filterTypes) {
                if (t.equals(type)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Passing null clears the filter, so every type is accepted again.
     */
    public void setFilterTypes(Operation.Type[] types) {
        filterTypes = types;
    }

    /**
     * if
     * - we are not logged in
     * - or the tokens did just expire
     * - or if the phone is not available
     * <p/>
     * we don't want to poll
     *
     * @return true if we should not poll
     */
    public boolean shouldSkipPoll() {
        return !preferences.isLoggedIn() || preferences.areTokensExpired() || !DeviceInfo.isPhoneAvailable();
    }

    /**
     * creates the timer for the polling also sets the pollTask
     */
    private void schedulePolling() {
        pollTask = new TimerTask() {

            @Override
            public void run() {

                // The check runs on every tick rather than once at scheduling, so logging out or
                // token expiry takes effect without rescheduling.
                if (shouldSkipPoll()) {
                    return;
                }

                Timber.d("GCM.MESSAGE.POLLING SERVICE POLLING STARTED ");
                final List<ServiceStatus> services = serviceStatusDao.findAll();
                for (ServiceStatus serviceStatusModel : services) {
                    // delete the service entry from the DB if it is timedout
                    if (serviceStatusModel.isTimedOut()) {
                        try {
                            serviceStatusModel.delete();
                        } catch (ConcurrentModificationException cme) {
                            cme.printStackTrace();
                        }
                    }

                    if (serviceStatusModel.getOutOfAppServiceStatus() == true
                            || !serviceStatusModel.active) {
                        // skip services marked as out of app or no longer active
                        continue;
                    }
                    Timber.d("GCM.MESSAGE.POLLING start fetching Service: " + serviceStatusModel.toString());
                    // A null result means the request failed, in which case the listener already
                    // got onFetchFailed, or the response could not be parsed.
                    final ServiceStatus status = fetchStatus(serviceStatusModel);
                    if (status != null) {
                        // Results whose type is outside the filter are neither reported nor
                        // deleted, even when they have failed.
                        if (acceptsType(status.getOperationType())) {
                            Timber.d("GCM.MESSAGE.POLLING fetched service " + status.toString());
                            listener.onStatusFetched(status);

                            if (status.isFailed()) {
                                // Removing the stored entry means later ticks no longer load it,
                                // so a failed service is fetched only once more.
                                serviceStatusModel.delete();
                                //if the service failed, don't bother trying again
                                Log.e("GCM.MESSAGE.POLLING", " " + status.failureReason + " -> " + status.failureDescription);
                            }
                        }
                    }
                }
            }
        };

        // Cancelling the previous timer first keeps a single polling schedule running when start
        // or a rescheduling intent arrives repeatedly.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // Runs the first poll immediately, with zero delay, then every 5000 ms at a fixed rate on
        // the timer's own background thread.
        timer.scheduleAtFixedRate(pollTask, 0, 5000L);
    }

    /**
     * Opens its own database helper so it can be called without an instance. It returns true if
     * any stored entry that is not timed out, failed or successful has a customer service id equal
     * to serviceID, ignoring case. For example, a pending "abc" matches "ABC".
     */
    public static boolean hasPendingService(String serviceID) {
        boolean matchFound = false;
        final DatabaseHelper<ServiceStatus> serviceStatusDao = DatabaseHelper.create(JLRApplication.getInstance(), ServiceStatus.class);
        final List<ServiceStatus> services = serviceStatusDao.findAll();
        for (ServiceStatus serviceStatusModel : services) {

            if (serviceStatusModel.isTimedOut() || serviceStatusModel.isFailed() || serviceStatusModel.isSuccessful()) {
                //if the service timedout/failed/success, skip.
                Timber.i("Service " + serviceID + " in serviceManager but " + serviceStatusModel.status + " ignore " + serviceStatusModel.getStatusTimestamp());
                continue;
            }

            if (serviceStatusModel.getCustomerServiceId().equalsIgnoreCase(serviceID)) {
                Timber.i("In the poll " + serviceID + " " + serviceStatusModel.status + " " + serviceStatusModel.getStatusTimestamp());
                matchFound = true;
                continue;
            }
        }
        return matchFound;
    }
}
