/*
 * Sends one text message to every node connected to the activity's Google API client, on an
 * AsyncTask worker thread. It first waits synchronously for the connected-node list. It then
 * issues one asynchronous send per node, each reporting through SendMessageResultCallback.
 * Cancellation is checked before the lookup and before each send.
 */
package mp3.music.download.player.music.search;

import android.os.AsyncTask;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.HashSet;

final class SendMessageTask extends AsyncTask {
	final MainActivity activity;

	SendMessageTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] messages) {
		String[] messagesStr = (String[]) messages;
		if (isCancelled()) {
			return null;
		}
		// String.valueOf turns a null first argument into the text "null"; the string becomes the
		// message path, sent with an empty byte payload.
		String message = String.valueOf(messagesStr[0]);
		// Collecting IDs in a set drops duplicates, so each node gets the message once.
		HashSet<String> results = new HashSet<String>();
		for (Node node : ((NodeApi.GetConnectedNodesResult) Wearable.NodeApi
				.getConnectedNodes(this.activity.googleApiClient).await())
				.getNodes()) {
			results.add(node.getId());
		}
		for (String node2 : results) {
			if (isCancelled()) {
				return null;
			}
			// A send is skipped when the client is null or lacks a connected Wearable API.
			if ((this.activity.googleApiClient != null)
					&& (this.activity.googleApiClient
							.hasConnectedApi(Wearable.API))) {
				Wearable.MessageApi
						.sendMessage(this.activity.googleApiClient, node2,
								message, new byte[0])
						.setResultCallback(
								new SendMessageResultCallback(this.activity));
			}
		}
		return null;
	}
}
