/*
 * Shows the action string of the intent that started this activity as a short toast, and shows the
 * action of any later intent delivered to it in the same way.
 */
package mp3.music.download.player.music.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class SearchResultsActivity extends Activity {
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent check = getIntent();
        Toast.makeText(this, check.getAction(), Toast.LENGTH_SHORT).show();
	}
    
    @Override
    public final void onNewIntent(Intent intent) {
		// Runs when an intent arrives for an already existing instance; getIntent() is not updated
		// here, so only the toast reflects the new action.
		Toast.makeText(this, intent.getAction(), Toast.LENGTH_SHORT).show();
    }
}
