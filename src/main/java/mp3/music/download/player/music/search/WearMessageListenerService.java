package mp3.music.download.player.music.search;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Phone side of the watch link: hands each message from the watch to vearser, whose "msg" extra
 * is the command, which the watch sends as the message path.
 */
public class WearMessageListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Each message starts vearser again. Only the path is passed on, never the message data.
        Intent intent = new Intent(this, vearser.class);
        intent.putExtra("msg", messageEvent.getPath());
        startService(intent);
    }
}
