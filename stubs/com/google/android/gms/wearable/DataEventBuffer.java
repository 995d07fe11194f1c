/* Stand-in for Google Play services' Wearable Data Layer (not served here): the events handed to onDataChanged. */
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    DataEventBuffer(DataEvent event) {
        this.events = Collections.singletonList(event);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    @Override
    public String toString() {
        return "DataEventBuffer{count=" + events.size() + "}";
    }
}
