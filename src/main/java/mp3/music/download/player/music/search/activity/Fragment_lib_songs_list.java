/*
 * Shows every song on the device in a list and lets the user play songs, queue them or act on them
 * through a popup menu. A SongsLoadTask runs the song query off the main thread and installs a new
 * adapter over the resulting cursor. The click handlers read their data from that adapter's
 * cursor, so they do nothing until a load has finished. Picking a sort option from the menu saves
 * the new sort order and starts a fresh load, and any load still running is cancelled first.
 */
package mp3.music.download.player.music.search.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Audio.AudioColumns;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.adapter.adapter_details_recyclerview;
import mp3.music.download.player.music.search.extras.ItemClickSupport;
import mp3.music.download.player.music.search.extras.RecyclerViewFastScroller;
import mp3.music.download.player.music.search.extras.animatedPopUp;

public class Fragment_lib_songs_list extends Fragment implements MusicUtils.Defs{
	/**
	 * The current load, if any; it is replaced on each reload and set to null when cancelled
	 * during teardown.
	 */
	private SongsLoadTask loadTask;
	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	
	/**
	 * Only an unfinished task is cancelled, and a finished one is left in place, so calling this
	 * from both onDestroyView and onDestroy is harmless.
	 */
	private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
	
	/**
	 * An older running task is cancelled before it is replaced, so its onPostExecute sees
	 * isCancelled() and cannot swap in a stale cursor over a newer one.
	 */
	private void startLoadTask() {
        if ((loadTask != null) && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
        }
        loadTask = new SongsLoadTask();
        loadTask.execute();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load starts here because onPreExecute uses progressBar, which exists only after
		// onCreateView has run.
		startLoadTask();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_songs, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_album,container, false);
		recyclerView=(RecyclerView )rootView.findViewById(R.id.rv);
		progressBar=(ProgressBar) rootView.findViewById(R.id.progressBar2);
		RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) rootView.findViewById(R.id.fastscroller);
				// The fast scroller stays wired to the list below even when it is hidden.
				if(!MainActivity.isApi11){fastScroller.setVisibility(View.GONE);}
		fastScroller.setRecyclerView(recyclerView);
		fastScroller.setViewsToUse(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);	
		 LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		 recyclerView.setLayoutManager(llm);
		//handle clicks
		  ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			    @Override
			    public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
			    	// The adapter's cursor is the only source of song ids, so it holds whatever
			    	// the last completed load returned.
			    	final Cursor cursor=((adapter_details_recyclerview)Fragment_lib_songs_list.this.recyclerView.getAdapter()).getCursor();
			        if(cursor!=null){
			       // The Handler is made on the calling thread, which is the UI thread for a
			       // click, so playAll runs after this click callback has returned; position is
			       // the start index within all song ids in the cursor.
			       final Handler handler=new Handler();
			       handler.post(new Runnable() {
					
					@Override
					public void run() {
						MusicUtils.playAll(getActivity(),  MusicUtils.getSongsIdsFromCursor(getActivity(), cursor), position);
					}
				}); }
			    }
			  });
		//handle long clicks
		  ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
			    @Override
			    public boolean onItemLongClicked(RecyclerView recyclerView, final int position, final View v) {
			    	final String[] popupitems={ getResources().getString(R.string.play),
							getResources().getString(R.string.playnext),
							getResources().getString(R.string.addtoqueue),
							getResources().getString(R.string.addtoqueueall),
							getResources().getString(R.string.addtoplaylist),
							getResources().getString(R.string.send),
							getResources().getString(R.string.delete),
							getResources().getString(R.string.cut),
							getResources().getString(R.string.setasringtone),
							getResources().getString(R.string.details),
					};
					
					// The cursor is moved to the pressed row so the title and id read below belong
					// to that song; the popup callbacks use these captured values.
					final Cursor cursor=((adapter_details_recyclerview)Fragment_lib_songs_list.this.recyclerView.getAdapter()).getCursor();
						
					
					// With an empty or missing cursor no popup appears, yet the long click is
					// still reported as handled.
					if(cursor!=null && cursor.getCount() > 0) {
						try {
							// If the move throws, the event is consumed with no popup shown.
							cursor.moveToPosition(position);
						} catch (Exception e) {
							e.printStackTrace();
							return true;
						}
						
					final String songtitle = cursor.getString(cursor
		    			    .getColumnIndex(AudioColumns.TITLE));
					final long songid=cursor.getLong(cursor.getColumnIndex(AudioColumns._ID));
					
					animatedPopUp popUp =new animatedPopUp(getActivity(), v.findViewById(R.id.img_menu), popupitems);
					popUp.setOnPopupClickListener(new animatedPopUp.OnPopupClickListener() {
						
						@Override
						public void onPopUpClicked(View v, final int popUpItemPosition) {
							// Each case index matches the order of popupitems above, so adding or
							// reordering a string means changing these cases to match.
							switch (popUpItemPosition) {
							case 0:
								final Handler handler=new Handler();
					       handler.post(new Runnable() {
							
							@Override
							public void run() {
								MusicUtils.playAll(getActivity(),  MusicUtils.getSongsIdsFromCursor(getActivity(), cursor), position);
							}
						}); 
								break;
							case 1:
								MusicUtils.addToCurrentPlaylist(getActivity(),
										new long[]{songid},
										2);
								break;
							case 2:
								MusicUtils.addToCurrentPlaylist(getActivity(), new long[]{(songid)},
										3);
								break;
							case 3:
								// This case queues every song in the cursor, not just the pressed
								// one, and it is posted like case 0.
								final Handler handler1=new Handler();
								handler1.post(new Runnable() {
									
									@Override
									public void run() {
										MusicUtils.addToCurrentPlaylist(getActivity(), MusicUtils.getSongsIdsFromCursor(getActivity(), cursor),3);
									}
								});
								
								break;
							case 4:
								MusicUtils.addToPlaylist(getActivity(),
										new long[]{(songid)});
								break;
							case 5:
								MusicUtils.sendSongbyId(getActivity(), new long[]{(songid)});
								break;
							case 6:
								MusicUtils.deleteSongsByIds(getActivity(), new long[]{(songid)});
								break;
							case 7:
								MusicUtils.cutSong(getActivity(), songid);
								break;
							case 8:
								MusicUtils.setRingtone(getActivity(), songid,songtitle);
								break;
							case 9:
								MusicUtils.getSongDetailsFrmId(getActivity(), songid);
								break;
							

							default:
								break;
							}
							
						}
					});
					popUp.showPopUp();}
			    	
			        // Returning true marks the long click as handled in every path.
			        return true;
			    }
			});
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		cancelLoadTask();
        super.onDestroy();  
	}
	
	@Override
	public void onDestroyView() {
		cancelLoadTask();
        super.onDestroyView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each sort choice saves a column name as the song sort order and reloads; action_defaulto
		// and action_title both sort by TITLE.
		switch (item.getItemId()) {
		case R.id.action_defaulto:
			MusicUtils.setSongSortOrder(getActivity(), AudioColumns.TITLE);
			startLoadTask();
			break;
		case R.id.action_artist:
			MusicUtils.setSongSortOrder(getActivity(), AudioColumns.ARTIST);
			startLoadTask();
			break;
		case R.id.action_album:
			MusicUtils.setSongSortOrder(getActivity(), AudioColumns.ALBUM);
			startLoadTask();
			break;
		case R.id.action_title:
				MusicUtils.setSongSortOrder(getActivity(), AudioColumns.TITLE);
				startLoadTask();
			break;
		case R.id.action_date:
			MusicUtils.setSongSortOrder(getActivity(), AudioColumns.DATE_ADDED);
			startLoadTask();
			break;
		case R.id.action_duration:
			MusicUtils.setSongSortOrder(getActivity(), AudioColumns.DURATION);
			startLoadTask();
			break;
		
		
		default:
			// Unknown items return false so other handlers can process them.
			return false;
		}
		
		return true;
	}
	
 
	
	/**
	 * This is a raw AsyncTask, so the cursor travels as an Object and is cast back to Cursor in
	 * onPostExecute.
	 */
	private final class SongsLoadTask extends AsyncTask {
		@Override
		protected final Object doInBackground(final Object[] params) {
			return MusicUtils.getAllSongCursor(getActivity());
		}
		@Override
		protected final void onPostExecute(final Object cursor) {
			super.onPostExecute(cursor);
			if(progressBar!=null){
				// The spinner is hidden before the cancel and null checks, so a failed or
				// cancelled load never leaves it spinning.
				progressBar.setVisibility(View.INVISIBLE);
			}
			if (isCancelled() || (cursor == null)) {
				return;
			}
			final adapter_details_recyclerview adapter_details_recyclerview=new adapter_details_recyclerview(getActivity(), (Cursor) cursor);
			// The adapter is tinted with the application's current accent color, which is read
			// once for each load.
			int color=MyApplication.accentColor;
			adapter_details_recyclerview.setFolderColor(color);
			recyclerView.setAdapter(adapter_details_recyclerview);
		}
		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
