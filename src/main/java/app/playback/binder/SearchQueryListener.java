/*
 * Starts a background search each time the search text changes, keeping only the newest request.
 * Null or unchanged text is ignored. Otherwise any running task is marked cancelled, the query is
 * stored, and either the results are cleared for blank input or a new BackgroundTask(5) is started
 * with the query.
 */
package app.playback.binder;

import androidx.appcompat.widget.SearchView;

import asynctask.BaseAsyncTask;
import background.BackgroundTask;
import app.ui.adapter.SearchResultAdapter;
import mp3.music.download.player.music.search.activity.Activity_search;

/**
 * Search query listener for Activity_search.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final Activity_search activity;

    public SearchQueryListener(Activity_search activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Reporting the event as handled without doing any work avoids restarting a search when
        // the same text arrives again.
        if (newText == null || newText.equals(activity.query)) {
            return true;
        }
        // Drop the pending search task
        BaseAsyncTask task = activity.searchTask;
        if (task != null) {
            task.cancelled = true;
            activity.searchTask = null;
        }
        activity.query = newText;
        // Whitespace-only text counts as blank, so typing only spaces clears the list instead of
        // searching.
        if (newText.trim().equals("")) {
            activity.results.clear();
            SearchResultAdapter adapter = activity.adapter;
            // The adapter is pointed at the emptied list before notifying, so the view redraws
            // with no rows.
            adapter.items = activity.results;
            adapter.notifyDataSetChanged();
        } else {
            BackgroundTask newTask = new BackgroundTask(5, activity);
            newTask.execute(new String[]{activity.query});
            activity.searchTask = newTask;
        }
        return true;
    }
}
