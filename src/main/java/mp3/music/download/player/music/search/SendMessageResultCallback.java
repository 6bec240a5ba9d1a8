/*
 * Receives the result of each message sent by SendMessageTask, logging the status code when
 * sending failed and doing nothing on success.
 */
package mp3.music.download.player.music.search;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

final class SendMessageResultCallback implements ResultCallback {
	final MainActivity activity;


	SendMessageResultCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(Result result) {
		// The cast relies on this callback being attached only to MessageApi.sendMessage results,
		// as SendMessageTask does; any other Result type would throw ClassCastException.
		MessageApi.SendMessageResult sendMessageResult = (MessageApi.SendMessageResult) result;
		if (!sendMessageResult.getStatus().isSuccess()) {
	        DataLayerListenerServiceaby.LOGD(MainActivity.TAG, "Failed to send message with status code: "
	                + sendMessageResult.getStatus().getStatusCode());
		}
	}
}
