/*
 * Unless the activity is finishing, asks the connected devices for current data and then sets
 * canRequestData back to true.
 */
package mp3.music.download.player.music.search;

final class RequestDataRunnable implements Runnable {
	final MainActivity activity;


	RequestDataRunnable(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	@Override
	public final void run() {
		
		if(!activity.isFinishing()){
			activity.SendMsg("msg_getdata");
			activity.canRequestData = true;
		}
			
	}
}
