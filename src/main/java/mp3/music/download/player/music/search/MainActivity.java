/*
 * Runs a watch screen of three swiped pages that shows and controls a music player on connected
 * nodes over the Wearable data layer. Incoming message payloads are parsed in onMessageReceived
 * and handed to the player page on the UI thread, while commands from the pages go through
 * sendToAllNodes, whose background task looks up every connected node and sends the text as the
 * message path with an empty payload. An image data item at "/image" is decoded off the main
 * thread and shown as the background photo. The client connects in onResume and disconnects in
 * onPause after the listeners are dropped, and onResume queues the requests that the next polls
 * send first.
 */
package mp3.music.download.player.music.search;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import mp3.music.download.player.music.search.fragments.InfoPage;
import mp3.music.download.player.music.search.fragments.PlayerPage;
import mp3.music.download.player.music.search.fragments.SearchPage;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener, DataApi.DataListener, MessageApi.MessageListener {
    private static final String TAG = "MainActivity";
    /**
     * The command prefixes are matched against the text of incoming payloads, not the message
     * path; the position and metadata ones carry their value appended after the prefix.
     */
    private static final String SERVICE_COMMAND = "/cmd-met";
    private static final String SERVICE_COMMAND_POS = "/cmd-pos";
    private static final String SERVICE_COMMAND_PLAYING = "/cmd-plyng";
    private static final String SERVICE_COMMAND_PAUSED = "/cmd-pausd";
    private static final String SERVICE_COMMAND_NOART = "/cmd-noart";
    private static final String REMOTE_PATH = "/image";



    private GoogleApiClient apiClient;

    private GridViewPager pager;
    private ImageView photoView;

    /**
     * Each task field holds only the latest task, so starting a new one can cancel the one still
     * running.
     */
    private SendMessageTask messageTask;
    private LoadImageTask imageTask;

    /**
     * The pages are kept so that incoming updates can reach them directly; only playerPage
     * receives them here.
     */
    private InfoPage infoPage;
    private SearchPage searchPage;
    private PlayerPage playerPage;

    private void initViews() {
        pager = (GridViewPager) findViewById(R.id.pager);
        // Two offscreen pages with three columns means the pages beside the visible one are kept
        // built while swiping.
        pager.setOffscreenPageCount(2);

        DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
        dotsPageIndicator.setDotSpacing((int) getResources().getDimension(R.dimen.dots_spacing));
        dotsPageIndicator.setPager(pager);

        photoView = (ImageView) findViewById(R.id.photo);

        infoPage = new InfoPage();
        searchPage = new SearchPage();
        playerPage = new PlayerPage();

        List<Fragment> pages = new ArrayList<>();

        // The list order fixes the columns: player at column 0, info at 1, search at 2.
        pages.add(playerPage);
        pages.add(infoPage);
        pages.add(searchPage);

        FragmentGridAdapter pagerAdapter = new FragmentGridAdapter(getFragmentManager(), pages);
        pager.setAdapter(pagerAdapter);

    }



    private void setBackgroundImage(Bitmap bitmap){
        photoView.setImageBitmap(bitmap);
    }


    /**
     * The grid has a single row, so the pages are laid out as columns and the row index is
     * ignored.
     */
    private class FragmentGridAdapter extends FragmentGridPagerAdapter{
        private List<Fragment> fragments;
        public FragmentGridAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getFragment(int row, int column) {
            return fragments.get(column);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount(int i) {
            // A null list gives zero columns rather than a NullPointerException.
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * Loads an Asset into a Bitmap in the background, because getFdForAsset is awaited and
     * decoding blocks.
     */
    private class LoadImageTask extends AsyncTask<Asset, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Asset... assets) {
            Bitmap bitmap = null;

            if (!isCancelled()) {
                if (assets.length > 0) {
                    Asset asset = assets[0];
                    DataApi.GetFdForAssetResult assetResult = Wearable.DataApi.getFdForAsset(apiClient, asset).await();
                    final InputStream assetInputStream = assetResult.getInputStream();

                    if (assetInputStream == null) {
                        Log.w(TAG, "Requested an unknown Asset.");
                    } else {
                        // decodeStream returns null for data it can't decode, which onPostExecute
                        // then skips.
                        bitmap = BitmapFactory.decodeStream(assetInputStream);
                    }
                } else {
                    Log.e(TAG, "Asset must be non-null");
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A task that lost its race to a newer one is cancelled, so only the latest image
            // reaches the view.
            if (!isCancelled() && bitmap != null) {
                logDebug(TAG, "Setting background image on second page..");
                setBackgroundImage(bitmap);
            }
        }
    }

    /**
     * Sends one command string to every connected node; cancellation is checked before each node,
     * so a cancelled task stops sending, though messages already sent stand.
     */
    private class SendMessageTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            if (!isCancelled()) {
                // String.valueOf turns a null argument into the text "null", which is then sent as
                // the path.
                String message = String.valueOf(strings[0]);
                Collection<String> nodes = getNodeIds();

                for (String node : nodes) {
                    if (!isCancelled()) {
                        sendMessageToNode(node, message);
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Debug output appears only when logging at DEBUG is enabled for the tag.
     */
    public static void logDebug(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }


    // Waits for the node query, so it must not run on the main thread.
    private Collection<String> getNodeIds(){
        // A set drops duplicate node ids, so no node receives the same command twice from one
        // task.
        HashSet<String> results = new HashSet<String>();
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();

        for (Node node : nodes.getNodes()) {
            results.add(node.getId());
        }

        return results;
    }

    private void sendMessageToNode(String nodeName, String message) {
        Log.e(TAG, "sendStartActivityMessage: " );
        // The command text is the message path and the payload is empty; the result arrives
        // asynchronously and only failures are logged.
        Wearable.MessageApi.sendMessage(apiClient, nodeName, message,
                new byte[0]).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                if (!sendMessageResult.getStatus().isSuccess()) {
                    Log.e(TAG, "Failed to send message with status code: "
                            + sendMessageResult.getStatus().getStatusCode());
                }
            }
        });

    }

    private void cancelMessageTask() {
        if (messageTask != null) {
            // A finished task is left alone; only a pending or running one is cancelled with
            // interruption.
            if (messageTask.getStatus() != AsyncTask.Status.FINISHED) {
                messageTask.cancel(true);
            }
        }
    }

    private void cancelImageTask() {
        if (imageTask != null) {
            if (imageTask.getStatus() != AsyncTask.Status.FINISHED) {
                imageTask.cancel(true);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logDebug(TAG, "onConnectionSuspended(): Connection to Google API client was suspended");
    }

    @Override
    public void onConnected(Bundle bundle) {
        logDebug(TAG, "onConnected(): Successfully connected to Google API client");

        // Listeners are registered only once connected, and onPause removes them before
        // disconnecting, so each resume adds them again.
        Wearable.DataApi.addListener(apiClient, this);
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.CapabilityApi.addListener(apiClient, this, Uri.parse("wear://"), 1);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "onConnectionFailed(): Failed to connect, with result: " + result);

    }

    /**
     * Called for each matching data event, so two images in one buffer leave only the second to be
     * shown.
     */
    public void loadBackgroundImage(Asset backgroundAsset) {

        // Cancels a still running image task before starting a new one.
        if (imageTask != null) {
            if (imageTask.getStatus() != AsyncTask.Status.FINISHED) {
                imageTask.cancel(true);
            }

        }
        imageTask = new LoadImageTask();
        imageTask.execute(backgroundAsset);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        logDebug(TAG, "onCapabilityChanged: " + capabilityInfo);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        logDebug(TAG, "onDataChanged(): " + dataEventBuffer);

        for (DataEvent event : dataEventBuffer) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                String path = event.getDataItem().getUri().getPath();
                // Only changed items at "/image" are used; the asset is read from the "photo" key
                // of the item's data map.
                if (REMOTE_PATH.equals(path)) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    Asset photo = dataMapItem.getDataMap().getAsset("photo");
                    loadBackgroundImage(photo);
                } else {
                    logDebug(TAG, "Unrecognized path: " + path);
                }

            } else {
                logDebug(TAG, "Unknown data event type " + event.getType());
            }
        }
    }

    @Override
    public void onMessageReceived(final MessageEvent message) {
        logDebug(TAG, "onMessageReceived: " + message.getPath());

        // Player state updates come on path "/cmd" with the text in the payload.
        final String text = new String(message.getData());
        // The position check runs first and uses contains; for "/cmd-pos1234" the prefix is
        // stripped and parseInt yields 1234, while a remainder that is not an integer makes
        // parseInt throw inside the UI-thread runnable.
        if (text.contains(SERVICE_COMMAND_POS)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerPage.setPosition(Integer.parseInt(text.replace(SERVICE_COMMAND_POS, "")));

                }
            });

        }else if (text.equals(SERVICE_COMMAND_PLAYING)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerPage.setPlaying(true);

                }
            });

        }else if (text.equals(SERVICE_COMMAND_PAUSED)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerPage.setPlaying(false);

                }
            });

        }else if (text.contains(SERVICE_COMMAND)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerPage.setMetadata(text.replace(SERVICE_COMMAND, ""));

                }
            });
        }else if (text.contains(SERVICE_COMMAND_NOART)){
            setBackgroundImage(null);

        }
    }

    /**
     * Starting a new send cancels the previous one if it has not finished, so a burst of commands
     * can lose earlier ones to nodes not yet reached.
     */
    public void sendToAllNodes(String text){
        if (messageTask != null) {
            if (messageTask.getStatus() != AsyncTask.Status.FINISHED) {
                messageTask.cancel(true);
            }
        }

        messageTask = new SendMessageTask();
        messageTask.execute(text);
    }

    // Thin wrappers for the pages over sendToAllNodes, in the "/cmd-*" words vearser answers.
    private final ArrayDeque<String> pendingRequests = new ArrayDeque<>();
    /**
     * Starting at -2000 lets the first poll pass, since elapsedRealtime is never negative and 0
     * minus -2000 is 2000.
     */
    private long lastPositionRequest = -2000;

    /**
     * The player page's poll, at most one request per 2000 ms. After each resume the first polls
     * fetch the metadata and the play state, the later ones the position.
     */
    public void requestPositionDelayed() {
        // Example: calls at 0, 500 and 2100 ms send at 0 and 2100 only, since 500 minus 0 is under
        // 2000. The first sends after a resume take "/cmd-getmeta", then "/cmd-getstate", then
        // "/cmd-getpos" from then on. The timestamp is not reset on resume, so the first poll can
        // wait up to 2000 ms.
        long now = SystemClock.elapsedRealtime();
        if (now - lastPositionRequest >= 2000) {
            lastPositionRequest = now;
            String request = pendingRequests.poll();
            sendToAllNodes(request != null ? request : "/cmd-getpos");
        }
    }

    /** Seeks the phone's player to the position in thousandths of the track. */
    public void sendSeekRequest(int position) {
        // Example: a position of 250 sends "/cmd-phpos250".
        sendToAllNodes("/cmd-phpos" + position);
    }

    /** The older pages' words mapped to the phone's. */
    public void sendCommand(String command) {
        // Commands that match no case are sent unchanged.
        switch (command) {
            case "msg_vol_up":
                command = "/cmd-vol_up";
                break;
            case "msg_vol_down":
                command = "/cmd-vol_down";
                break;
            case "/open_on_phone":
                command = "/cmd-opn";
                break;
        }
        sendToAllNodes(command);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        initViews();
        // The client is only built here; connect happens in onResume.
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this).build();
    }

    @Override
    protected void onDestroy() {
        // Cancelling both tasks keeps them from acting after the activity is gone.
        cancelMessageTask();
        cancelImageTask();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Listeners are removed and the client disconnected only when it is connected at pause.
        if (apiClient != null && apiClient.isConnected()) {
            Wearable.DataApi.removeListener(apiClient, this);
            Wearable.MessageApi.removeListener(apiClient, this);
            Wearable.CapabilityApi.removeListener(apiClient, this);

            apiClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clearing first keeps the queue at exactly these two requests after each resume, whatever
        // earlier polls left in it.
        pendingRequests.clear();
        pendingRequests.add("/cmd-getmeta");
        pendingRequests.add("/cmd-getstate");
        super.onResume();
        apiClient.connect();
    }
}
