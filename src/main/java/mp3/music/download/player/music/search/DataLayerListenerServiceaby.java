/*
 * Bridges a paired wearable to the phone's music playback. Messages and data items from the watch
 * become playback commands, seeks, volume changes or replies, and track metadata and play/pause
 * state are pushed back to the watch. On creation the service connects a Wearable API client,
 * starts and binds MediaPlaybackService, and registers for the app's metadata and play-state
 * broadcasts. The receivers, listener callbacks and background threads all share the binder proxy
 * in playbackService, which stays null until onServiceConnected runs; earlier calls throw inside
 * try blocks and are caught. Outgoing traffic goes either as data items at /musicdata and
 * /progress or as empty-payload messages sent by NodeMessageTask to each connected node.
 */
package mp3.music.download.player.music.search;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import androidx.core.content.ContextCompat;

import app.playback.binder.MediaPlaybackStub;
import app.playback.service.PlaybackService;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;

public class DataLayerListenerServiceaby extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	GoogleApiClient apiClient;
	private boolean connected = false;
	PlaybackService playbackService = null;
	public static final String DATA_IMAGE_KEY = "photo";
	public static final String IMAGE_PATH = "/image";
	private boolean serviceBound = false;
	
	private BroadcastReceiver metaReceiver = null;
	
	/**
	 * Holds the most recent play-state send, so that a newer play-state broadcast can cancel it if
	 * it has not finished.
	 */
	NodeMessageTask messageTask;
	
	private AudioManager audioManager = null;
	/**
	 * Replaced in onCreate by one eighth of the music stream's maximum volume, so 10 is used only
	 * if a volume message arrives before that.
	 */
	private int volumeStep = 10;
		
	private BroadcastReceiver toastReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                Toast.makeText(DataLayerListenerServiceaby.this, "broadcast change DataLayerListenerServiceaby", Toast.LENGTH_SHORT).show();
            }
        }
    };
	
    @Override
    public void onCreate() {
        super.onCreate();
        // Create API Client and connect to it
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        apiClient.connect();
        
        // Start and bind to MediaPlaybackService
        final Intent musicIntent = new Intent(this, MediaPlaybackService.class);
        // Starting the service as well as binding keeps it running as a started service,
        // independent of this binding.
        this.startService(musicIntent);
        
        bindService(musicIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        
        // Set up broadcast receiver
        if (metaReceiver == null) {
        	metaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent frame) {
                    String action = frame.getAction();
                    // Only these two actions can arrive, since the filter below registers nothing
                    // else.
                    if (action.equals("com.android.music.metachanged_aby")) {
                    	sendMetadata();
                    } else if (action.equals("com.android.music.playstatechanged_aby")) {
                    	try {
                        	// When the service is not yet bound, playbackService is null; the
                        	// resulting NullPointerException lands in the catch and no state
                        	// message is sent.
                        	if (playbackService.isPlaying()) { 
                        		connectClient();
                        		if (messageTask != null) {
                        			// An unfinished task is cancelled with interruption, so it
                        			// stops before sending to further nodes and only the latest
                        			// state message keeps going out.
                        			if (messageTask.getStatus() != AsyncTask.Status.FINISHED) {
                        				messageTask.cancel(true);
                            		}
                            	}
                        		// A finished AsyncTask cannot be executed again, so every state
                        		// change needs a fresh task.
                        		messageTask = new NodeMessageTask();
                            	messageTask.execute("msg_playing");
                            } else {
                        			connectClient();
                            		if (messageTask != null) {
                            			if (messageTask.getStatus() != AsyncTask.Status.FINISHED) {
                                			messageTask.cancel(true);
                            			}
                            		}		
                            		messageTask = new NodeMessageTask();
                                	messageTask.execute("msg_paused");
                            }
                        } catch (Exception e) {
                        	e.printStackTrace();
                       	}
                    } 
                }
            };

            // Register for Metachanged and Playstatechanged 
         	IntentFilter commandFilter = new IntentFilter();
         	commandFilter.addAction("com.android.music.metachanged_aby");
         	commandFilter.addAction("com.android.music.playstatechanged_aby");  
            // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions to this receiver.
            ContextCompat.registerReceiver(this, metaReceiver, commandFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Integer division: a maximum of 15 gives a step of 1, and any maximum below 8 gives 0, so
        // the volume messages then leave the level unchanged.
        volumeStep = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 8;
    }
    
    @Override
    public void onDestroy() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, so the flag
        // guards the call.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (metaReceiver != null) { 
        	unregisterReceiver(metaReceiver);
        	metaReceiver = null;
        }
        if (apiClient != null) {
        	apiClient.disconnect();
        }
        super.onDestroy();
    }
    
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
		// Only queues a connect; the seek below does not wait for it, because it talks to the
		// bound service rather than the Wearable API.
		connectClient();
		for (DataEvent event : dataEvents) {
		// Deleted data items are skipped; only changed items with path /seekrequest cause a seek.
		if (event.getType() == DataEvent.TYPE_CHANGED) {
			    String path = event.getDataItem().getUri().getPath();
			    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
			    // Check the data path
			    if ("/seekrequest".equals(path)) {
			    	try {
			    		int percent = dataMapItem.getDataMap().getInt("/seekval");
			    		// The watch sends a per-mille position (0..1000), not a percent: 250 on a
			    		// 240000 ms track seeks to 250 * 240000 / 1000 = 60000 ms. getTrackDuration() is a
			    		// long, so the product does not overflow int.
			    		long millis = percent * playbackService.getTrackDuration() / 1000;
			    		playbackService.seek(millis);
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
		}    
	}
    
    @Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Dispatch is by message path alone; the payload is never read, and unmatched paths are
		// ignored.
		if (messageEvent.getPath().equals("/open_on_phone")) {
			final Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (messageEvent.getPath().equals("msg_previous")) {
			// Transport commands go to MediaPlaybackService as startService intents with an
			// action, so they do not depend on playbackService having been bound.
			Intent intent = new Intent(this, MediaPlaybackService.class);
			intent.setAction("com.android.music.musicservicecommand.previous");
            startService(intent);
		} else if (messageEvent.getPath().equals("msg_next")) {
			Intent intent = new Intent(this, MediaPlaybackService.class);
			intent.setAction("com.android.music.musicservicecommand.next");
            startService(intent);
		} else if (messageEvent.getPath().equals("msg_toogle_play")) {
			Intent intent = new Intent(this, MediaPlaybackService.class);
			intent.setAction("com.android.music.musicservicecommand.togglepause");
            startService(intent);
		} else if (messageEvent.getPath().equals("msg_getposition")) {
			// The binder calls and putDataItem run off the main thread; the data item is written
			// back at /progress.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/progress");			    
						long pos = playbackService.getPosition();
						long dur = playbackService.getTrackDuration();
				        // Mirrors the seek mapping in per-mille: position 60000 ms of a 240000 ms
				        // track gives 60000 * 1000 / 240000 = 250. A duration of 0 throws
				        // ArithmeticException, which the catch handles, and nothing is sent.
				        long progress = pos * 1000L / dur;
						DataMap configToPhone = putDataMapRequest.getDataMap();
						configToPhone.putInt("progress_key", (int) progress);						
				        PutDataRequest request = putDataMapRequest.asPutDataRequest();
				        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(apiClient, request);
				        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
							@Override
							public void onResult(DataApi.DataItemResult result) {
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (messageEvent.getPath().equals("msg_getdata")) {
			sendMetadata();
		} else if (messageEvent.getPath().equals("msg_vol_up")) {
			if (audioManager != null) {
				int currVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// volumeStep changes the level by one eighth of the range per message; the flags
				// value 0 shows no volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVol + volumeStep, 0);
			}			
		} else if (messageEvent.getPath().equals("msg_vol_down")) {
			if (audioManager != null) {
				int currVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVol - volumeStep, 0);
			}
		}
	}
      
    @Override
	public void onPeerConnected(Node peer) {
	}
    
    @Override
	public void onPeerDisconnected(Node peer) {
	}
    
    /**
     * Called before sending so that later sends find a connection; it does not wait for the
     * connect to finish.
     */
    final void connectClient() {
    	// A blocking connect is queued only when the client is neither connected nor connecting.
    	if (!apiClient.isConnected() && !apiClient.isConnecting()) {
    		new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {
                    // The connection result is not checked
                    apiClient.blockingConnect(10, TimeUnit.SECONDS);
                    return null;
                }
    		}.execute();
    	}
    }
    
    final void sendMetadata() {
    	// If the Wearable API is not connected yet, the metadata update is dropped rather than
    	// queued.
    	if (apiClient != null && apiClient.hasConnectedApi(Wearable.API)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Reads track and album through the binder on a worker thread and
						// publishes them at /musicdata under title_key and album_key.
						final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/musicdata");			    
						DataMap configToPhone = putDataMapRequest.getDataMap();
						configToPhone.putString("title_key", playbackService.getTrackName());
						configToPhone.putString("album_key", playbackService.getAlbumName());
				        PutDataRequest request = putDataMapRequest.asPutDataRequest();
				        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(apiClient, request);
				        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
							@Override
							public void onResult(DataApi.DataItemResult result) {
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
        connected = true;
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        connected = false;
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connected = false;
    }
    
    private final ServiceConnection serviceConnection = new ServiceConnection() {		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in a PlaybackService proxy that every later playback query goes
			// through.
			playbackService = MediaPlaybackStub.asInterface(service);
			serviceBound = true;
		}
	};
	
	/**
	 * Sends one empty-payload message, whose path is the first argument, to each node connected at
	 * the time; a cancel is noticed before the node lookup and before each send.
	 */
	private final class NodeMessageTask extends AsyncTask<String, Void, Void> {
	    @Override
	    protected final Void doInBackground(String... messagePaths) {
	        if (!isCancelled()) {
	            final String messagePath = String.valueOf(messagePaths[0]);
	            final Collection<String> nodesIds = new HashSet<String>();	                        
	                // await blocks, which is safe only because doInBackground runs off the main
	                // thread; the HashSet drops duplicate node IDs.
	                final NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(apiClient).await();
	                for (Node node : result.getNodes()) {
	                	nodesIds.add(node.getId());
	                }
	            for (final String nodeId : nodesIds) {
	                if (!isCancelled()) {
	                        if (apiClient != null && apiClient.hasConnectedApi(Wearable.API)) {
	                            // The Wearable API connection is checked again for each node, so
	                            // nodes reached after a disconnect are skipped without error.
	                            final PendingResult<MessageApi.SendMessageResult> resultPendingResult = Wearable.MessageApi.sendMessage(apiClient, nodeId, messagePath, new byte[0]);
	                            resultPendingResult.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
	                            		@Override
	                                    public void onResult(final MessageApi.SendMessageResult sendMessageResult) {
	                                    }
	                                }
	                            );
	                        }
	                } else {
	                    break;
	                }
	            }
	        }
	        return null;
	    }
	}	
}
