/*
 * Lists songs from MusicUtils.getAllminiSongCursor in a RecyclerView and lets the user play a song
 * or act on it. onCreateView builds the list and its listeners, and onActivityCreated then starts
 * SongCursorTask, whose cursor is wrapped in adapter_details_recyclerview. Both listeners read
 * rows back from that adapter's cursor, not from the row views. A tap plays the whole list from
 * the tapped position. A long press moves the cursor to the pressed row, reads its title and id,
 * and offers ten actions in a popup, and the load task is cancelled when the view or fragment is
 * destroyed.
 */
package mp3.music.download.player.music.search.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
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

public class Fragment_lib_mini_songs_list extends Fragment implements
          MusicUtils.Defs{
   /**
    * Current background load; a new one replaces it in onActivityCreated, and cancelLoadTask
    * clears it only if it is unfinished.
    */
   private SongCursorTask loadTask;
   private RecyclerView recyclerView;
   private ProgressBar progressBar;

   
   /**
    * Cancels and forgets an unfinished load so that its result does not reach a destroyed view; a
    * finished task is left as it is.
    */
   private void cancelLoadTask()
   {
      if(loadTask!=null && loadTask.getStatus()!= AsyncTask.Status.FINISHED)
         {
           loadTask.cancel(true);
           loadTask=null;
         }
   }
   
     
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      
      // A still-running earlier load is cancelled so that only the new one sets the adapter.
      if(loadTask!=null && loadTask.getStatus()!= AsyncTask.Status.FINISHED)
      {
        loadTask.cancel(true);
      }
      loadTask=new SongCursorTask();
      loadTask.execute();
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      
      View v=inflater.inflate(R.layout.fragment_album, container,false); 
      recyclerView=(RecyclerView)v.findViewById(R.id.rv);
      progressBar=(ProgressBar)v.findViewById(R.id.progressBar2);
      RecyclerViewFastScroller fastScroller=(RecyclerViewFastScroller)v.findViewById(R.id.fastscroller);
      // Hidden when MainActivity.isApi11 is false, though it is still attached to the list.
      if(!MainActivity.isApi11)
         fastScroller.setVisibility(View.GONE);
      
      fastScroller.setRecyclerView(recyclerView);
      fastScroller.setViewsToUse(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);
      
      LinearLayoutManager mLayoutManager = new LinearLayoutManager ( getActivity () );
      recyclerView.setLayoutManager ( mLayoutManager ) ;
      
            // Tap: plays every id in the adapter's cursor starting at the tapped index; for
            // example, tapping the third row passes position 2. The cursor is read from the
            // adapter at tap time, so it is always the latest loaded list.
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
         
         public final void onItemClicked(RecyclerView parent, final int position, View v) {
          
            final Cursor cursor=((adapter_details_recyclerview)recyclerView.getAdapter()).getCursor();
            if(cursor!=null)
            {
               (new Handler()).post(new Runnable() {
                  
                  public void run() {
                     // Posted to a Handler on the UI thread, so playback starts after the click
                     // callback has returned.
                     MusicUtils.playAll(getActivity(), MusicUtils.getSongsIdsFromCursor(getActivity(), cursor), position);
                     
                  }
               });
             
            }
            
         }
      });

            
      ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
         
         public final boolean onItemLongClicked(RecyclerView parent, final int position, View v) {
          
            String[] items = {getResources().getString(R.string.play),getResources().getString(R.string.playnext)
                  ,getResources().getString(R.string.addtoqueue),getResources().getString(R.string.addtoqueueall),
                  getResources().getString(R.string.addtoplaylist),getResources().getString(R.string.send),
                  getResources().getString(R.string.delete),getResources().getString(R.string.cut),
                  getResources().getString(R.string.setasringtone),getResources().getString(R.string.details)};
           // This cursor also backs the visible list, so moving it to the pressed position lines
           // it up with the pressed row.
           final Cursor cursor=((adapter_details_recyclerview)recyclerView.getAdapter()).getCursor();
           if(cursor!=null && cursor.getCount()>0)
           {
              try{
                 cursor.moveToPosition(position);
              }
              catch(Exception e)
              {
                 // A failed move ends the handler without a menu but still consumes the long
                 // press.
                 e.printStackTrace();
                 return true;
              }
              
              // Title and id are read now and captured as finals, so the actions use this row even
              // if a later press moves the shared cursor.
              final String title=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
              final long songId=cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
              
              animatedPopUp popUp=new animatedPopUp(getActivity(),v.findViewById(R.id.img_menu), items);
              popUp.setOnPopupClickListener(new animatedPopUp.OnPopupClickListener() {
                 
                 // position1 is the menu index, while position stays the list row that case 0 uses
                 // as its starting point.
                 public void onPopUpClicked(View v, int position1) {
                    
                    // The indexes follow the order of items: 0 play the list from here, 1 play
                    // next, 2 add to queue, 3 add the whole list to the queue, 4 add to playlist,
                    // 5 send, 6 delete, 7 cut, 8 ringtone, 9 details. Only the cases that read the
                    // whole cursor are posted to a Handler.
                    switch (position1) {
                    case 0:
                       (new Handler()).post(new Runnable() {
                          
                          public void run() {
                             MusicUtils.playAll(getActivity(), MusicUtils.getSongsIdsFromCursor(getActivity(), cursor), position);
                             
                          }
                       });
                       break;
                       
                       case 1:
                          MusicUtils.addToCurrentPlaylist(getActivity(),new long[]{songId} , 2);
                       break;
                       
                       case 2:
                       MusicUtils.addToCurrentPlaylist(getActivity(),new long[]{songId} , 3);
                          break;
                       
                       // Same call and argument 3 as case 2, but with every id in the cursor
                       // rather than just this song.
                       case 3:
                          (new Handler()).post(new Runnable() {
                             
                             public void run() {
                                MusicUtils.addToCurrentPlaylist(getActivity(), MusicUtils.getSongsIdsFromCursor(getActivity(), cursor), 3);
                                
                             }
                          });
                          break;
                       
                       case 4:
                          MusicUtils.addToPlaylist(getActivity(), new long[]{songId});
                          break;
                       
                       case 5:
                          MusicUtils.sendSongbyId(getActivity(),new long[]{songId});
                          break;
                       
                       case 6:
                          MusicUtils.deleteSongsByIds(getActivity(),new long[]{songId});
                          break;
                       
                       case 7:
                          MusicUtils.cutSong(getActivity(), songId);
                          break;
                       case 8:
                          MusicUtils.setRingtone(getActivity(), songId,title);
                          break;
                       case 9:
                          MusicUtils.getSongDetailsFrmId(getActivity(), songId);
                          break;
                    }
                 }
              });
              
              popUp.showPopUp();
           }
            
            // Always consumes the long press, including when the cursor is null or empty and no
            // menu appears.
            return true;
         
         }
      });
      
      return v;
   }
   

   /**
    * Queries the song cursor on a worker thread and hands it to the UI thread as an Object.
    */
   private final class SongCursorTask extends AsyncTask<Object, Void, Object>
   {

      @Override
      protected  Object doInBackground(Object... params) {
         Cursor c_genre=MusicUtils.getAllminiSongCursor(getActivity());
         return c_genre;
      }

      @Override
      protected  void onPostExecute(Object result) {
         super.onPostExecute(result);
         // Hidden before the null check, so the spinner does not stay up after a null result.
         if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
         
         if(isCancelled() || result==null)
         {
            return;
         }
         // Each completed load installs a fresh adapter over its cursor, tinted with the accent
         // colour; both click handlers read this cursor back.
         adapter_details_recyclerview adapter=new adapter_details_recyclerview(getActivity(), (Cursor)result);
         adapter.setFolderColor(MyApplication.accentColor);
         recyclerView.setAdapter(adapter);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // progressBar exists by now, because onCreateView runs before onActivityCreated starts
         // the task.
         progressBar.setVisibility(View.VISIBLE);
      }
      
   }

   @Override
   public void onDestroy() {
      // Stops a pending load when the fragment itself is destroyed.
      cancelLoadTask();
      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      // Also cancels when only the view goes away, since the list and spinner it would update are
      // gone.
      cancelLoadTask();
      super.onDestroyView();
   }
  
}
