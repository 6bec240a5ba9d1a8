/*
 * Shows the device's genres in a RecyclerView and lets the user open one or act on it.
 * onCreateView builds the list, the progress bar and the fast scroller, and attaches the click
 * handlers. onActivityCreated, which the fragment lifecycle calls afterward, starts
 * GenreCursorTask, and its background query result becomes the adapter. A tap reads the genre name
 * and id from the row's TextViews and hands a song cursor for that genre to MainActivity. A long
 * press opens a popup whose choices act on the genre's song ids, and the load task is cancelled
 * when the view or fragment is destroyed.
 */
package mp3.music.download.player.music.search.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import mp3.music.download.player.music.search.MusicUtils;
import mp3.music.download.player.music.search.MyApplication;
import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.adapter.adapter_genres_recyclerview;
import mp3.music.download.player.music.search.extras.ItemClickSupport;
import mp3.music.download.player.music.search.extras.RecyclerViewFastScroller;
import mp3.music.download.player.music.search.extras.animatedPopUp;

public class Fragment_lib_genre_list extends Fragment implements
          MusicUtils.Defs{
   /**
    * Current background load; a new one replaces it in each onActivityCreated, and cancelLoadTask
    * clears it only while it is unfinished.
    */
   private GenreCursorTask loadTask;
   /**
    * Text of the last tapped or long-pressed row, overwritten by both listeners; genreId is the id
    * view's text, not yet a number.
    */
   private String genreName,genreId;
   private RecyclerView recyclerView;
   private ProgressBar progressBar;

   
   /**
    * Cancels and forgets an unfinished load; a finished task is left in place because there is
    * nothing left to stop. Both destroy callbacks call this, so the second call finds either null
    * or a finished task.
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
      
      // A load still running from an earlier call is cancelled, so only the new task below
      // delivers a cursor to the list.
      if(loadTask!=null && loadTask.getStatus()!= AsyncTask.Status.FINISHED)
      {
        loadTask.cancel(true);
      }
      loadTask=new GenreCursorTask();
      loadTask.execute();
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      View v=inflater.inflate(R.layout.fragment_album, container,false); 
      
      recyclerView=(RecyclerView)v.findViewById(R.id.rv);
      progressBar=(ProgressBar)v.findViewById(R.id.progressBar2);
      RecyclerViewFastScroller fastScroller=(RecyclerViewFastScroller)v.findViewById(R.id.fastscroller);
      // The scroller is hidden when MainActivity.isApi11 is false, but it is still wired to the
      // list below.
      if(!MainActivity.isApi11)
         fastScroller.setVisibility(View.GONE);
      
      fastScroller.setRecyclerView(recyclerView);
      fastScroller.setViewsToUse(R.layout.recyclerview_fast_scrol_thumbs, R.id.fastscroller_bubble, R.id.fastscroller_handle);
      
      LinearLayoutManager mLayoutManager = new LinearLayoutManager ( getActivity () );
      recyclerView.setLayoutManager ( mLayoutManager ) ;
      
      // Tap: the id view's text must parse as a long once trimmed. The cursor is only built when
      // the host is MainActivity, which shows it under the genre name.
      ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
         
         public final void onItemClicked(RecyclerView parent, int position, View v) {
          
           genreName=((TextView)v.findViewById(R.id.txt_genre)).getText().toString();
           genreId=((TextView)v.findViewById(R.id.txt_genre_id)).getText().toString();
            if(getActivity() instanceof MainActivity)
            {
               Cursor cursor=MusicUtils.getSongCursorForGenreId(getActivity(), Long.valueOf(genreId.trim()));
               ((MainActivity)getActivity()).fillDetaildata(cursor,genreName);
            }
            
         }
      });
      
      ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
         
         public final boolean onItemLongClicked(RecyclerView parent, int position, View v) {
          
           genreName=((TextView)v.findViewById(R.id.txt_genre)).getText().toString();
           genreId=((TextView)v.findViewById(R.id.txt_genre_id)).getText().toString();
           // Parsed once and captured as final, so each popup action uses the genre of this press
           // even if a later click overwrites genreId.
           final long genreIdValue=Long.valueOf(genreId.trim());
           final long[] genreIds;
           
          // Fetched here only to decide whether to show the menu; each action below queries the
          // ids again when it runs.
          genreIds=MusicUtils.getSongsIdsFromGenreId(getActivity(),genreIdValue);
          if(genreName!=null && genreIds!=null)
          {
             // The order of the labels fixes the switch indexes below: 0 play, 1 play next, 2 add
             // to queue, 3 add to playlist, 4 send, 5 delete.
             String[] items = {getActivity().getResources().getString(R.string.play),getActivity().getResources().getString(R.string.playnext)
                   ,getActivity().getResources().getString(R.string.addtoqueue),
                   getActivity().getResources().getString(R.string.addtoplaylist),getActivity().getResources().getString(R.string.send),
                   getActivity().getResources().getString(R.string.delete)};
            animatedPopUp popUp=new animatedPopUp(getActivity(),v.findViewById(R.id.img_menu), items);
            popUp.setOnPopupClickListener(new animatedPopUp.OnPopupClickListener() {
               
               public void onPopUpClicked(View v, int position) {
                  
                  // Cases 1 and 2 call the same method and differ only in the last argument, 2 or
                  // 3. The first four cases run only inside MainActivity and are posted to a
                  // Handler on the UI thread, so they run after this callback returns. Send and
                  // delete run at once in any host.
                  switch (position) {
                  case 0:
                     if(getActivity() instanceof MainActivity)
                        (new Handler()).post(new Runnable() {
                           
                           public void run() {
                              MusicUtils.playAll(getActivity(), MusicUtils.getSongCursorForGenreId(getActivity(), genreIdValue), 0);
                           }
                        });
                     break;
                     
                  case 1:
                     if(getActivity() instanceof MainActivity)
                        (new Handler()).post(new Runnable() {
                           
                           public void run() {
                              MusicUtils.addToCurrentPlaylist(getActivity(), MusicUtils.getSongsIdsFromGenreId(getActivity(), genreIdValue),2);
                              
                           }
                        });
                     break;
                     
                  case 2:
                     if(getActivity() instanceof MainActivity)
                        (new Handler()).post(new Runnable() {
                           
                           public void run() {
                              MusicUtils.addToCurrentPlaylist(getActivity(), MusicUtils.getSongsIdsFromGenreId(getActivity(), genreIdValue),3);
                              
                           }
                        });
                     break;
                     
                    case 3:
                        if(getActivity() instanceof MainActivity)
                           (new Handler()).post(new Runnable() {
                              
                              public void run() {
                                 MusicUtils.addToPlaylist(getActivity(), MusicUtils.getSongsIdsFromGenreId(getActivity(), genreIdValue));
                                 
                              }
                           });
                        break;
                        
                    case 4:
                       MusicUtils.sendSongbyId(getActivity(),MusicUtils.getSongsIdsFromGenreId(getActivity(), genreIdValue));
                       break;
                  
                    case 5:
                       MusicUtils.deleteSongsByIds(getActivity(),MusicUtils.getSongsIdsFromGenreId(getActivity(), genreIdValue));
                       break;
                  }
               }
            });
            
            popUp.showPopUp();
           }
            // Consumes the long press even when no menu was shown, for example when the genre
            // yields no id array.
            return true;
           
         }
      });
      
      return v;
   }
   

   /**
    * Queries the genre cursor off the main thread and returns it as a plain Object, which
    * onPostExecute casts back.
    */
   private final class GenreCursorTask extends AsyncTask<Object, Void, Object>
   {

      @Override
      protected  Object doInBackground(Object... params) {
         // Runs on a worker thread; the cursor may be null, which onPostExecute treats as nothing
         // to show.
         Cursor c_genre=MusicUtils.getCursorArtiAlbuGend(getActivity(),102);
         return c_genre;
      }

      @Override
      protected  void onPostExecute(Object result) {
         super.onPostExecute(result);
         // The spinner is hidden before the checks, so it disappears even when the result is null.
         if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
         
         if(isCancelled() || result==null)
         {
            return;
         }
         // Each completed load installs a new adapter over its cursor, tinted with the app-wide
         // accent colour.
         adapter_genres_recyclerview adapter=new adapter_genres_recyclerview(getActivity(), (Cursor)result);
         adapter.setFolderColor(MyApplication.accentColor);
         recyclerView.setAdapter(adapter);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // progressBar is already set, because onCreateView runs before onActivityCreated starts
         // this task.
         progressBar.setVisibility(View.VISIBLE);
      }
      
   }

   @Override
   public void onDestroy() {
      // Stops a pending load when the whole fragment goes away.
      cancelLoadTask();
      super.onDestroy();
   }
   
   

   @Override
   public void onDestroyView() {
      // Also cancels here because the view can be destroyed while the fragment instance is kept.
      cancelLoadTask();
      super.onDestroyView();
   }

   @Override
   public void onResume()
   {
      super.onResume();
   }


}
