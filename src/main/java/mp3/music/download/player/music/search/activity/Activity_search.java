package mp3.music.download.player.music.search.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.playback.binder.SearchQueryListener;
import app.playback.binder.TouchDismissListener;
import app.ui.adapter.SearchResultAdapter;
import background.BackgroundTask;
import mp3.music.download.player.music.search.R;

/**
 * The search screen: each change of the typed text starts BackgroundTask kind 5, which lists the
 * matching songs, albums and artists under their headers. An album or artist opens its songs here.
 */
public class Activity_search extends AppCompatActivity {
    public SearchResultAdapter adapter;
    /**
     * adapter.items points at this same list, and the field is final, so results are changed in
     * place, never replaced.
     */
    public final ArrayList results = new ArrayList();
    public String query;
    public BackgroundTask searchTask;
    public boolean touchActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        adapter = new SearchResultAdapter();
        adapter.activity = this;
        adapter.items = results;
        adapter.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Touching the list hides the keyboard.
        recyclerView.setOnTouchListener(new TouchDismissListener(this, 0));
        SearchView searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        // Opens the search field at once instead of showing only the search icon.
        searchView.setIconified(false);
    }

    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system service can be null, and then the keyboard is left as it is.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the songs of an artist (100) or album (101) over the results; Back returns to them.
     */
    public void openResults(int category, String id) {
        // Being on the back stack lets Back pop the browser and show the results again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_container, MainActivity.browser(category, id))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onDestroy() {
        if (searchTask != null) {
            // The running search is only flagged here, not stopped.
            searchTask.cancelled = true;
        }
        super.onDestroy();
    }
}
