package com.pelnotra.player.mp3player.white;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.common.api.j;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.a_2;
import com.google.android.gms.wearable.e;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.p;

import com.pelnotra.player.mp3player.white.fragments.PlayerFragment;
import com.pelnotra.player.mp3player.white.fragments.SecondPageFragment;
import com.pelnotra.player.mp3player.white.fragments.ThirdPageFragment;

import mp3.music.download.player.music.search.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Handles connections to the Google API client, and base-activity functions such as
 * loading new fragments and logic for sending data to the handheld.
 */
public class MainActivity extends Activity implements
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2,
        e.a_2,
        l.a_2,
        a_2.a_3 {

    private static final String TAG = "MainActivity";

    private PlayerFragment playerFragment;
    private SecondPageFragment secondFragment;
    private ThirdPageFragment thirdFragment;
    private com.google.android.gms.common.api.f apiClient;

    private ImageView photoView;

    private ImageLoadTask imageTask;
    private MessageSendTask sendTask;
    private GridViewPager pager;

    /**
     * Messages are written only when DEBUG is loggable for the tag; Android's default level for a
     * tag is INFO, so they are dropped unless that level is lowered.
     */
    public static void logDebug(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    /**
     * Given a message path, cancels the current send task if possible, then sends the
     * new message to the handheld.
     */
    public void broadcastMessage(String message) {
        // Only the newest send task is referenced, so an unfinished older one is cancelled first.
        // cancel(true) takes effect at the next isCancelled() check, so sends already issued by
        // that task still go out.
        if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
            sendTask.cancel(true);
        }

        sendTask = new MessageSendTask();
        sendTask.execute(message);
    }

    private void cancelSendTask() {
        if (sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED) {
            sendTask.cancel(true);
        }
    }

    private void cancelImageTask() {
        if (imageTask != null && imageTask.getStatus() != AsyncTask.Status.FINISHED) {
            imageTask.cancel(true);
        }
    }

    /**
     * AsyncTask that sends the given message path to all connected nodes.
     */
    private class MessageSendTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... args) {
            if (isCancelled()) {
                return null;
            }

            // String.valueOf turns a null message into the path "null" instead of throwing.
            String messagePath = String.valueOf(args[0]);

            // Checking for cancellation before each node lets a replaced task stop part way
            // through the node list.
            for (String nodeId : getNodeIds()) {
                if (isCancelled()) {
                    return null;
                }

                sendStartActivity(nodeId, messagePath);
            }
            return null;
        }
    }

    /**
     * Loads a background image from an asset for display on the second page.
     */
    private class ImageLoadTask extends AsyncTask<Asset, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Asset... args) {
            if (isCancelled()) {
                return null;
            }

            // With no arguments the task yields null, and the current image is left unchanged.
            if (args.length > 0) {
                Asset asset = args[0];
                Bitmap bitmap;

                InputStream assetInputStream = ((e.b_2) p.a.b(apiClient, asset)
                        .c())
                        .e();

                if (assetInputStream == null) {
                    Log.w(TAG, "Requested an unknown Asset.");
                    return null;
                }

                bitmap = BitmapFactory.decodeStream(assetInputStream);
                return bitmap;
            }

            Log.e(TAG, "Asset must be non-null");
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result must not overwrite the image from the task that replaced
            // it.
            if (isCancelled()) {
                return;
            }

            // A null bitmap, from an unknown asset or a failed decode, keeps whatever image is
            // already shown.
            if (bitmap != null) {
                logDebug(TAG, "Setting background image on second page..");
                setPhotoBitmap(bitmap);
            }
        }
    }

    /**
     * Returns a collection of all available Node ids.
     */
    private Collection<String> getNodeIds() {
        // A set keeps each node id once, so a node listed twice is messaged once.
        HashSet <String> collection = new HashSet<>();
        o.a_2 result = (o.a_2) p.d.a(apiClient).c();

        for (n node : result.m()) {
            collection.add(node.a());
        }
        return collection;
    }

    /**
     * Sends a message with the given path and an empty payload to the given node.
     */
    private void sendStartActivity(String node, String path) {
        Log.e(TAG, "sendStartActivityMessage: ");

        // Set a PendingResult Callback to handle the response of sending the message to the Node.
        p.c.a(apiClient, node, path,
                new byte[0]).f(new j<l.b_2>() {
            @Override
            public void a(l.b_2 result) {
                // A failed send is only logged and never retried.
                if (!result.n().q()) {
                    Log.e(TAG, "Failed to send message with status code: "
                            + result.n().o());
                }
            }
        });
    }

    /**
     * Sets the given bitmap to be the background on the second page.
     */
    private void setPhotoBitmap(Bitmap bitmap) {
        // Passing null clears the image.
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Initialize and prepare the GridViewPager and dependency views.
     */
    private void setupPager() {
        pager = (GridViewPager) findViewById(R.id.pager);

        // Establish that two views up and down from the current visible view should be loaded
        // into memory at any given time.
        pager.setOffscreenPageCount(2);

        DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);

        // Specify the spacing between indicator dots.
        dotsPageIndicator.setDotSpacing((int) getResources()
                .getDimension(R.dimen.dots_spacing));

        // Tie the view pager to the dots indicator.
        dotsPageIndicator.setPager(pager);

        photoView = (ImageView) findViewById(R.id.photo);

        secondFragment = new SecondPageFragment();
        thirdFragment = new ThirdPageFragment();
        playerFragment = new PlayerFragment();

        // List order is column order: the player is column 0, then the second and third pages.
        List<Fragment> pages = new ArrayList<>();

        pages.add(playerFragment);
        pages.add(secondFragment);
        pages.add(thirdFragment);

        // Build and associate the custom Adapter with the GridViewPager.
        FragmentGridAdapter adapter = new FragmentGridAdapter(getFragmentManager(), pages);
        pager.setAdapter(adapter);
    }

    /**
     * Fragment grid adapter with a single row, where each column is one page.
     */
    private class FragmentGridAdapter extends android.support.wearable.view.g {
        private List<Fragment> fragments;

        public FragmentGridAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            fragments = pages;
        }

        @Override
        public int i() {
            // Only using one row to support swiping back and forth.
            return 1;
        }

        @Override
        public int f(int row) {
            // A null list gives zero columns.
            return (fragments == null) ? 0 : fragments.size();
        }

        @Override
        public Fragment r(int row, int column) {
            // The column indexes the list directly and must be below its size; the row is ignored
            // because there is only one.
            return fragments.get(column);
        }
    }

    @Override
    public void a(int cause) {
        // Log when the app loses connection to the Google API client.
        logDebug(TAG, "onConnectionSuspended(): Connection to Google API client was "
                + "suspended");
    }

    @Override
    public void b(com.google.android.gms.wearable.g dataEvents) {
        logDebug(TAG, "onDataChanged(): " + dataEvents);

        // Loop through the events and load the photo asset of changed /image items.
        for (Iterator iterator = dataEvents.iterator(); iterator.hasNext();) {
            com.google.android.gms.wearable.f event = (com.google.android.gms.wearable.f) iterator.next();
            final int type = event.d();
            String message;
            // Events of any other type are only logged.
            if (type == 1) {
                Uri uri = event.i().g();
                String path = uri.getPath();
                // Only the exact path "/image" loads a photo; "/image/x" is logged as
                // unrecognized.
                if ("/image".equals(path)) {
                    Asset photo = k.a(
                            event.i()).b().b("photo");
                    loadBackgroundImage(photo);
                } else {
                    message = "Unrecognized path: " + path;
                    logDebug(TAG, message);
                }
            } else {
                message = "Unknown data event type " + type;
                logDebug(TAG, message);
            }
        }
    }

    /**
     * At most one image load stays live, so when assets arrive quickly the newest one is the one
     * that gets shown.
     */
    public void loadBackgroundImage(Asset photo) {
        // Load asynchronously so UI elements don't get hang occur.
        if (imageTask != null && imageTask.getStatus() != AsyncTask.Status.FINISHED) {
            imageTask.cancel(true);
        }

        imageTask = new ImageLoadTask();
        imageTask.execute(photo);
    }

    @Override
    public void c(m messageEvent) {
        logDebug(TAG, "onMessageReceived: " + messageEvent.k());
        final String path = messageEvent.k();
        // Prefixes are matched with contains(), not startsWith(), and checked in this order, so a
        // path holding more than one prefix takes the first branch that matches.
        if (path.contains("/cmd-pos")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every "/cmd-pos" is removed and the rest must parse as a decimal int, so
                    // "/cmd-pos42" gives 42; any other remainder makes parseInt throw
                    // NumberFormatException.
                    playerFragment.i(Integer.parseInt(path.replace("/cmd-pos", "")));
                }
            });
        } else if (path.equals("/cmd-plyng")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerFragment.h(true);
                }
            });
        } else if (path.equals("/cmd-pausd")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerFragment.h(false);
                }
            });
        } else if (path.contains("/cmd-met")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The remainder after removing every "/cmd-met" is passed on as is, so
                    // "/cmd-metSong" gives "Song", and a bare "/cmd-met" gives "".
                    playerFragment.j(path.replace("/cmd-met", ""));
                }
            });
        } else if (path.contains("/cmd-noart")) {
            // A null bitmap clears the background image.
            setPhotoBitmap(null);
        }
    }

    @Override
    public void d(com.google.android.gms.wearable.b_2 bcsInfo) {
        logDebug(TAG, "onCapabilityChanged: " + bcsInfo);
    }

    @Override
    public void e(Bundle connectionHint) {
        // Set up listeners for Data, messages, and capabilities changed messages from handheld.
        logDebug(TAG, "onConnected(): Successfully connected to Google API client");
        p.a.a(apiClient, this);
        p.c.c(apiClient, this);
        p.b.b(apiClient, this, Uri.parse("wear://"), 1);
    }

    @Override
    public void h(c.a.a.a.b.a_2 result) {
        // Display error if and when the app fails to connect to the Google API client.
        Log.e(TAG, "onConnectionFailed(): Failed to connect, with result: " + result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Pager, fragments and photoView are created before the API client is built, so later
        // callbacks that use playerFragment or photoView find them set.
        setupPager();

        // Set up the Google API client.
        apiClient = new com.google.android.gms.common.api.f.a_2(this)
                .a(p.m)
                .b(this)
                .c(this)
                .d();
    }

    @Override
    protected void onDestroy() {
        // Pending tasks are cancelled so they stop early and a late image result is not applied
        // once the activity is going away.
        cancelSendTask();
        cancelImageTask();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (apiClient != null && apiClient.k()) {
            p.a.c(apiClient, this);
            p.c.b(apiClient, this);
            p.b.a(apiClient, this);
            apiClient.f();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiClient.d();
    }
}
