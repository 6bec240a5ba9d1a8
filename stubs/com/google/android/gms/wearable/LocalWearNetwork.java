/*
 * Stand-in for the Wear OS data layer of Google Play services (play-services-wearable) and the
 * paired watch it talks to. Play services and a watch are a host this project cannot have, so one
 * process holds both sides, a phone node and a watch node, and this class carries the messages and
 * data items between them: Wearable.MessageApi/DataApi/NodeApi/CapabilityApi, the MessageClient and
 * NodeClient, and the WearableListenerService components.
 *
 * A component runs on the watch node when its manifest entry carries
 * <meta-data android:name="wear.node" android:value="watch"/>; every other one runs on the phone.
 * Each node sees the other as its one connected node. An event reaches every listener added on the
 * receiving node (on the main thread), and every WearableListenerService declared for it (intent
 * action MESSAGE_RECEIVED / DATA_CHANGED): directly while the service is created, else through
 * startService with the event in the intent. Capabilities never change, so capability listeners
 * are never called.
 */
package com.google.android.gms.wearable;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalWearNetwork implements DataApi, MessageApi, NodeApi, CapabilityApi {
    public static final String NODE_META = "wear.node";
    static final String ACTION_MESSAGE = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    static final String ACTION_DATA = "com.google.android.gms.wearable.DATA_CHANGED";
    /** WearableStatusCodes.TARGET_NODE_NOT_CONNECTED */
    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    static final Node PHONE = new Node("phone", "Phone");
    static final Node WATCH = new Node("watch", "Watch");
    static final LocalWearNetwork INSTANCE = new LocalWearNetwork();

    private static final int MESSAGES = 1, DATA = 2;

    private static final class Registration {
        final Node node;
        final Object listener;
        final int kinds;

        Registration(Node node, Object listener, int kinds) {
            this.node = node;
            this.listener = listener;
            this.kinds = kinds;
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final Map<String, DataItem> items = new ConcurrentHashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();

    private LocalWearNetwork() {
    }

    // ---- nodes ----

    static Node nodeOf(Context context) {
        ComponentInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (context instanceof Activity) {
                info = pm.getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
            } else if (context instanceof Service) {
                info = pm.getServiceInfo(new ComponentName(context, context.getClass()), PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not declared: it runs on the phone
        }
        return nodeOf(info);
    }

    private static Node nodeOf(ComponentInfo info) {
        boolean watch = info != null && info.metaData != null && "watch".equals(info.metaData.getString(NODE_META));
        return watch ? WATCH : PHONE;
    }

    static List<Node> peersOf(Node node) {
        return Collections.singletonList(node == PHONE ? WATCH : PHONE);
    }

    private static Node peer(Node from, String nodeId) {
        Node to = peersOf(from).get(0);
        return to.getId().equals(nodeId) ? to : null;
    }

    // ---- listeners ----

    private PendingResult<Status> add(GoogleApiClient client, Object listener, int kinds) {
        registrations.add(new Registration(nodeOf(client.getContext()), listener, kinds));
        return new PendingResult<>(new Status(0));
    }

    private PendingResult<Status> remove(Object listener, int kinds) {
        for (Registration r : registrations) {
            if (r.listener == listener && r.kinds == kinds) {
                registrations.remove(r);
            }
        }
        return new PendingResult<>(new Status(0));
    }

    static void register(WearableListenerService service) {
        INSTANCE.registrations.add(new Registration(nodeOf(service), service, MESSAGES | DATA));
    }

    static void unregister(WearableListenerService service) {
        INSTANCE.remove(service, MESSAGES | DATA);
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        return add(client, listener, MESSAGES);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        return remove(listener, MESSAGES);
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        return add(client, listener, DATA);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        return remove(listener, DATA);
    }

    /**
     * Nothing is registered and uri and filterType are ignored; Play services keeps the listener
     * and calls it when a matching capability changes.
     */
    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, CapabilityListener listener, Uri uri, int filterType) {
        return new PendingResult<>(new Status(0));
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, CapabilityListener listener) {
        return new PendingResult<>(new Status(0));
    }

    // ---- delivery ----

    /** Hands one event to the receiving node's listeners and listener services. */
    private void deliver(Context context, Node to, final MessageEvent message, final DataItem item) {
        Handler main = new Handler(Looper.getMainLooper());
        Set<String> created = new HashSet<>();
        for (final Registration r : registrations) {
            if (r.node != to) {
                continue;
            }
            if (r.listener instanceof WearableListenerService) {
                created.add(r.listener.getClass().getName());
            }
            if (message != null && (r.kinds & MESSAGES) != 0) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ((MessageListener) r.listener).onMessageReceived(message);
                    }
                });
            } else if (item != null && (r.kinds & DATA) != 0) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        ((DataListener) r.listener).onDataChanged(changed(item));
                    }
                });
            }
        }
        String action = message != null ? ACTION_MESSAGE : ACTION_DATA;
        Intent query = new Intent(action).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, PackageManager.GET_META_DATA);
        for (ResolveInfo info : services) {
            if (nodeOf(info.serviceInfo) != to || created.contains(info.serviceInfo.name)) {
                continue;
            }
            Intent start = new Intent(action).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            if (message != null) {
                start.putExtra("requestId", message.getRequestId());
                start.putExtra("path", message.getPath());
                start.putExtra("data", message.getData());
                start.putExtra("sourceNodeId", message.getSourceNodeId());
            } else {
                start.putExtra("uri", item.getUri().toString());
            }
            context.startService(start);
        }
    }

    private static DataEventBuffer changed(DataItem item) {
        return new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
    }

    /** A listener service started with an event (see deliver) gets it here. */
    static void dispatch(WearableListenerService service, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            service.onMessageReceived(new MessageEvent(intent.getIntExtra("requestId", 0), intent.getStringExtra("path"),
                    intent.getByteArrayExtra("data"), intent.getStringExtra("sourceNodeId")));
        } else if (ACTION_DATA.equals(intent.getAction())) {
            DataItem item = INSTANCE.items.get(String.valueOf(intent.getStringExtra("uri")));
            if (item != null) {
                service.onDataChanged(changed(item));
            }
        }
    }

    /** Sends from the node of context; answers the request id, or -1 when nodeId is not connected. */
    int send(Context context, String nodeId, String path, byte[] data) {
        Node from = nodeOf(context);
        Node to = peer(from, nodeId);
        if (to == null) {
            return -1;
        }
        int requestId = requestIds.incrementAndGet();
        deliver(context, to, new MessageEvent(requestId, path, data, from.getId()), null);
        return requestId;
    }

    // ---- the GoogleApiClient calls ----

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final int requestId = send(client.getContext(), nodeId, path, data);
        final Status status = new Status(requestId < 0 ? TARGET_NODE_NOT_CONNECTED : 0);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = peersOf(nodeOf(client.getContext()));
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    /** Stores the item under wear://<source node id><path> and tells the other node. */
    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Context context = client.getContext();
        Node from = nodeOf(context);
        final DataItem item = new DataItem(Uri.parse("wear://" + from.getId() + request.path), request.dataMap);
        items.put(item.getUri().toString(), item);
        for (Node to : peersOf(from)) {
            deliver(context, to, null, item);
        }
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        });
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult() {
            @Override
            public InputStream getInputStream() {
                return asset != null && asset.data != null ? new ByteArrayInputStream(asset.data) : null;
            }

            // Empty in this stub because the stream reads from memory, whereas Play services'
            // result holds a file descriptor that release closes.
            @Override
            public void release() {
            }

            @Override
            public Status getStatus() {
                return new Status(asset != null ? 0 : 13);
            }
        });
    }
}
