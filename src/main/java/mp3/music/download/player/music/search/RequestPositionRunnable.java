/*
 * Unless the activity is finishing, asks the connected devices for the playback position and then
 * sets canRequestPosition back to true.
 */
package mp3.music.download.player.music.search;

final class RequestPositionRunnable implements Runnable {
	final MainActivity activity;


	RequestPositionRunnable(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	@Override
	public final void run() {
		if(!activity.isFinishing()){
			activity.SendMsg("msg_getposition");
			activity.canRequestPosition = true;
		}	
	}
}
