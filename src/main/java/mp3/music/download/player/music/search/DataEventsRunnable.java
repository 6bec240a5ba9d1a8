/*
 * Applies a batch of wearable data-layer events to the activity's player fragment. Each event's
 * item path chooses the update: the data path sets title and album from its data map, the progress
 * path moves the seek bar, and any other path is only logged. It reads activity.playerFrag without
 * a null check, so that fragment must exist before this runs.
 */
package mp3.music.download.player.music.search;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;

import java.util.Iterator;
import java.util.List;

final class DataEventsRunnable implements Runnable {
	final MainActivity activity;
	final List events;


	DataEventsRunnable(MainActivity activity, List events) {
		this.activity = activity;
		this.events = events;
	}

	@Override
	public final void run() {

		for (Iterator iterator = this.events.iterator(); iterator.hasNext(); ) {
			DataEvent event = (DataEvent) iterator.next();
			// Type 1 matches DataEvent.TYPE_CHANGED, so only changed items update the player and
			// deleted items are passed over.
			if (event.getType() == 1) {
				String path = event.getDataItem().getUri().getPath();
				DataMapItem itm = DataMapItem.fromDataItem(event.getDataItem());
				if (DataLayerListenerServiceaby.DATA_PATH.equals(path)) {
                    activity.playerFrag.setTitle(itm.getDataMap().getString(DataLayerListenerServiceaby.DATA_TITLE_KEY));
                    activity.playerFrag.setAlbum(itm.getDataMap().getString(DataLayerListenerServiceaby.DATA_ALBUM_KEY));
				} else if (DataLayerListenerServiceaby.PROGRESS_PATH.equals(path)) {

                    DataLayerListenerServiceaby.LOGD(MainActivity.TAG, "Data Changed for PROGRESS_PATH");
					int currentPerc = itm.getDataMap().getInt(DataLayerListenerServiceaby.PROGRESS_KEY);
					activity.playerFrag.setSeekbarProgress(currentPerc);

				} else {
						DataLayerListenerServiceaby.LOGD(MainActivity.TAG, "Unrecognized path: " + path);
				}

			} else {
				event.getType();
			}
		}
	}
}
