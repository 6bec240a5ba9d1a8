/*
 * Lists the rows of the view model's cursor through an ArtistAdapter in a RecyclerView, keeping
 * the cursor, selection list and action mode in SelectionState so they outlive the view. Loading
 * runs in a BackgroundTask of kind 0, which reload replaces; both destroy callbacks flag any
 * running task as cancelled. EventBus string messages trigger a reload or a recolor. Taps go to
 * ActionDispatcher, long presses to SelectionLongClickListener, and sorting comes from a
 * SortMenuProvider bound to the view's lifecycle.
 */
package app.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuHost;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RecyclerHelper;
import background.BackgroundTask;
import app.base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import app.dispatch.ActionDispatcher;
import app.media.AppUtils;
import app.ui.adapter.ArtistAdapter;

import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;

import org.greenrobot.eventbus.ThreadMode;

public class ArtistFragment extends BaseFragment
{

	public RecyclerView recyclerView;
	public ArtistAdapter adapter;
	public BackgroundTask loadTask;
	public SelectionState viewModel;
	public ProgressBar progressBar;
	/**
	 * Built once in the constructor and reused whenever an action mode is restarted in
	 * onViewCreated.
	 */
	public final ActionModeCallback actionCallback;

	/**
	 * EventBus delivers this on the main thread. It returns early unless
	 * AppUtils.isPlayingState(loadTask) is true. "filedel" reloads, "thmclr" applies the current
	 * accent color, and any other string is ignored.
	 */
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onMessageEvent(String message)
	{
		if (message == null)
			return;
		if (!AppUtils.isPlayingState(loadTask)) return;
		if (message.equals("filedel"))
			reload();
		else if (message.equals("thmclr"))
		{
			if (adapter != null)
			{
				int accentColor = MyApplication.accentColor;
				if (adapter.accentColor != accentColor)
					adapter.accentColor = accentColor;
				// Redraws every row even when the color was already current.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public ArtistFragment()
	{
		actionCallback = new ActionModeCallback(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		viewModel = new ViewModelProvider(this).get(SelectionState.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_album, container, false);
		recyclerView = root.findViewById(R.id.rv);
		progressBar = root.findViewById(R.id.progressBar2);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The adapter gets the view model's cursor and selection list, not fresh ones.
		adapter = new ArtistAdapter(getActivity(), viewModel.cursor, viewModel.selectedIds);
		adapter.sectionIndexer=this;
		int accentColor = MyApplication.accentColor;
		if (adapter.accentColor != accentColor)
			adapter.accentColor = accentColor;
		recyclerView.setAdapter(adapter);
		RecyclerHelper.obtain(recyclerView).itemClickListener = new ActionDispatcher(1, this);
		RecyclerHelper.obtain(recyclerView).itemLongClickListener = new SelectionLongClickListener(this);
		// The root must be focusable and hold focus, or key events never reach the BackKeyListener
		// set below.
		root.setFocusableInTouchMode(true);
		root.requestFocus();
		root.setOnKeyListener(new BackKeyListener(this,0));
		return root;
	}

	/**
	 * The old task is not stopped, only flagged cancelled, and only when its status is not 3. The
	 * field then points to a new kind-0 task.
	 */
	public final void reload()
	{
		if (loadTask != null && loadTask.status != 3)
			loadTask.cancelled = true;
		loadTask = new BackgroundTask(0, this);
		loadTask.execute(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Skips the load when loadState.loaded is already true, so a recreated view keeps the
		// existing data.
		if (loadState.loaded == false) 
		    reload();
		// A non-null mode means selection was active before the view was rebuilt. The mode is
		// restarted with the same callback, and the new mode replaces the stored one.
		if (viewModel.actionMode != null)
		{
			viewModel.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
			AppUtils.applyActionBarBackground(getActivity());
		}
		MenuHost menuHost=(MenuHost)getActivity();
		// Tying the provider to the view's lifecycle makes its menu appear only while RESUMED and
		// removes it when the view is destroyed.
		if (menuHost != null)
			menuHost.addMenuProvider(new SortMenuProvider(this, 0), getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	/**
	 * Adds the id if it is absent and removes it if present. The Integer cast makes remove(Object)
	 * delete the value. For id 5 in the list [5], remove(5) would instead remove index 5, which
	 * does not exist.
	 */
	public static void toggleSelection(ArtistFragment frg, int id)
	{
		if (frg.viewModel.selectedIds.contains(id))
			frg.viewModel.selectedIds.remove((Integer)id);
		else frg.viewModel.selectedIds.add(id);
	}

	@Override
	public void onDestroy()
	{
		// Nulling the field after flagging means no later reload tries to cancel this task again.
		if (loadTask != null && loadTask.status != 3)
		{
			loadTask.cancelled = true;
			loadTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		// Runs even when the fragment stays alive, so a task started for the old view is flagged
		// before the view is gone.
		if (loadTask != null && loadTask.status != 3)
		{
			loadTask.cancelled = true;
			loadTask = null;
		}
		super.onDestroyView();
	}

}
