/*
 * Wraps database queries for any Model type and runs some of them on one background thread,
 * posting results back to the main thread. It also keeps the trips of one vehicle and a demo flag
 * in static state. setTripsArray sets the trip list and its vehicle together, and clear empties
 * both together. All access to them and to the demo flag goes through methods synchronized on the
 * class.
 */
package com.prireto.jaguar.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prireto.jaguar.app.models.Trip;
import com.storage.db.DatabaseHelper;
import com.storage.db.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Database lookups, synchronous and on a worker thread with the result handed back on the main
 * thread, and the trips of the selected vehicle held in memory.
 */
public final class DataCache {
    /**
     * Unknown JSON properties are ignored instead of failing the read, so a payload with extra
     * fields still maps onto the target class.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    /**
     * A single worker means async lookups run one at a time, in the order submitted.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private static List<Trip> trips;
    private static String tripsVin;
    private static boolean demoMode;

    public interface ItemCallback<T> {
        void onResult(T item);
    }

    public interface ListCallback<T> {
        void onResults(List<T> items);
    }

    private DataCache() {
    }

    public static ObjectMapper getMapper() {
        return mapper;
    }

    /**
     * Returns null when nothing matches; otherwise the first row in the order the helper returns.
     */
    public static <T extends Model> T findFirst(DatabaseHelper<T> helper, String where, String... args) {
        List<T> found = helper.find(where, args);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends Model> List<T> findAll(DatabaseHelper<T> helper, String where, String[] args) {
        return helper.find(where, args);
    }

    public static <T extends Model> void findFirstAsync(final DatabaseHelper<T> helper, final String where, final String[] args,
                                                        final ItemCallback<T> callback) {
        worker.execute(() -> {
            final T item = findFirst(helper, where, args);
            // The callback always runs on the main thread and receives null when no row matched.
            mainThread.post(() -> callback.onResult(item));
        });
    }

    public static <T extends Model> void loadAllAsync(final DatabaseHelper<T> helper, final ListCallback<T> callback) {
        worker.execute(() -> {
            final List<T> items = helper.findAll();
            mainThread.post(() -> callback.onResults(items));
        });
    }

    public static void deleteMatchingArgs(DatabaseHelper<?> helper, String where, String[] args) {
        helper.delete(where, args);
    }

    /** Removes every stored model. */
    public static void emptyDatabase(Context context) {
        context.deleteDatabase(DatabaseHelper.getDatabaseFile(context).getName());
    }

    public static synchronized List<Trip> getTrips() {
        return trips;
    }

    public static synchronized void setTripsArray(Trip[] newTrips, String vin) {
        // Copied into an ArrayList because the Arrays.asList view is fixed-size, and the iterator
        // removal in removeTripById would throw on it.
        trips = new ArrayList<>(Arrays.asList(newTrips));
        tripsVin = vin;
    }

    public static synchronized String getVin() {
        return tripsVin;
    }

    /**
     * Removes every trip with the given id, not just the first; does nothing before trips are set
     * or after clear.
     */
    public static synchronized void removeTripById(long id) {
        if (trips != null) {
            for (Iterator<Trip> it = trips.iterator(); it.hasNext(); ) {
                if (it.next().id == id) {
                    it.remove();
                }
            }
        }
    }

    public static synchronized boolean isDemoMode() {
        return demoMode;
    }

    public static synchronized void setDemoMode(boolean active) {
        demoMode = active;
    }

    /**
     * The demo flag is left unchanged.
     */
    public static synchronized void clear() {
        trips = null;
        tripsVin = null;
    }
}
