/*
 * Stand-in for Google Play services' Wearable Data Layer (not served here): a small working
 * in-process layer. The phone program and the watch program run in one process here, so they share
 * one layer: a data item whose content changed, or a message, is handed to every listener service
 * that the manifest registers for com.google.android.gms.wearable.BIND_LISTENER. Each side's
 * service handles the other side's paths, so what one side sends, the other receives.
 */
package com.google.android.gms.wearable;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = Wearable::putDataItem;
    public static final NodeApi NodeApi = Wearable::getConnectedNodes;
    public static final MessageApi MessageApi = Wearable::sendMessage;

    static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";
    private static final String NODE = "peer";
    private static final Status NOT_CONNECTED = new Status("API client not connected");

    private static final Map<String, DataMap> items = new HashMap<>();
    private static final Map<String, WearableListenerService> services = new LinkedHashMap<>();
    private static Application application;

    private Wearable() {
    }

    private static synchronized PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<DataApi.DataItemResult>(() -> NOT_CONNECTED);
        }
        if (!request.dataMap.equals(items.get(request.path))) {
            items.put(request.path, request.dataMap);
            DataItem item = new DataItem(NODE, request.path, request.dataMap);
            // Listeners run synchronously inside this call, before its result is returned, unlike
            // the Wearable API, which delivers data events asynchronously.
            for (WearableListenerService service : listeners(client.getContext())) {
                service.onDataChanged(new DataEventBuffer(new DataEvent(item)));
            }
        }
        return new PendingResult<DataApi.DataItemResult>(() -> Status.SUCCESS);
    }

    private static synchronized PendingResult<NodeApi.GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        // The single "peer" node is reported whenever this app registers any listener service,
        // unlike the Wearable API, which reports the paired devices.
        final List<Node> nodes = client.isConnected() && !listeners(client.getContext()).isEmpty()
                ? Collections.singletonList(new Node(NODE)) : Collections.<Node>emptyList();
        return new PendingResult<NodeApi.GetConnectedNodesResult>(new NodeApi.GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return client.isConnected() ? Status.SUCCESS : NOT_CONNECTED;
            }
        });
    }

    private static synchronized PendingResult<Result> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!client.isConnected() || !NODE.equals(nodeId)) {
            return new PendingResult<Result>(() -> new Status("Node not connected: " + nodeId));
        }
        for (WearableListenerService service : listeners(client.getContext())) {
            service.onMessageReceived(new MessageEvent(path, data));
        }
        return new PendingResult<Result>(() -> Status.SUCCESS);
    }

    /** The registered listener services, each created once and then kept, as a bound service is. */
    private static List<WearableListenerService> listeners(Context context) {
        // A new application, as each test starts one, begins with an empty layer.
        if (context.getApplicationContext() != application) {
            application = (Application) context.getApplicationContext();
            services.clear();
            items.clear();
        }
        Intent intent = new Intent(BIND_LISTENER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            String name = info.serviceInfo.name;
            if (!services.containsKey(name)) {
                services.put(name, WearableListenerService.create(name, application));
            }
        }
        return new ArrayList<>(services.values());
    }
}
