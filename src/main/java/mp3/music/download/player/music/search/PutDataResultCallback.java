/*
 * Logs whether the seek data item sent by SeekRequestRunnable was stored once the asynchronous put
 * completes; nothing else reacts to the result.
 */
package mp3.music.download.player.music.search;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

final class PutDataResultCallback implements ResultCallback<DataApi.DataItemResult> {
	final SeekRequestRunnable seekRequest;


	PutDataResultCallback(SeekRequestRunnable seekRequest) {
		this.seekRequest = seekRequest;
	}

	@Override
	public final void onResult(DataApi.DataItemResult result) {
		DataLayerListenerServiceaby.LOGD(MainActivity.TAG, "Sending data was successful: " + result.getStatus().isSuccess());
	}
}
