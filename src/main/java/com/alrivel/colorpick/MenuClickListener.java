/*
 * Serves as one click handler for several unrelated screens; mode chooses the action and fixes
 * what owner and extra must be. Mode 0 applies a typed hex colour to a ColorPickerDialog, and mode
 * 1 saves timer settings from a TimerPickerDialog. Modes 2 and 3 open the context menu of a video
 * or directory list row. Any other mode forwards a popup item's view id and closes the popup.
 * Objects of the wrong type for a mode fail with ClassCastException at the casts.
 */
package com.alrivel.colorpick;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.ads.OnIndexChangedListener;
import app.filebrowser.MenuDispatcher;
import app.playback.binder.TimerPickerDialog;
import popup.PopupMenuHelper;
import app.ui.list.DirViewHolder;
import app.ui.list.DirectoryAdapter;
import app.ui.list.VideoAdapter;
import app.ui.list.VideoViewHolder;

import mp3.music.download.player.music.search.R;

public final class MenuClickListener implements View.OnClickListener {
   public final int mode;
   public final Object owner;
   public final Object extra;

   public MenuClickListener(int mode, Object owner, Object extra) {
      this.mode = mode;
      this.owner =  owner;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case 0:
            EditText txt = (EditText) extra;
            String userhex = txt.getText().toString();
            ColorPickerDialog dialog = (ColorPickerDialog) owner;
            // An empty field closes the dialog without choosing a colour.
            if (userhex.equals("")) {
               dialog.dismiss();
            } else {
               // Bare hex digits get a leading '#', which is also written back to the field, so
               // ff0000 becomes #ff0000; text with any other characters is parsed as typed.
               if (!userhex.startsWith("#") && userhex.matches("^[0-9A-Fa-f]+$")) {
                  userhex = "#" + txt.getText();
                  txt.setText(userhex);
               }

               // Any parse failure turns the text red and leaves the dialog open.
               try {
                  dialog.onColorSelected(ColorPickerDialog.parseHexColor(userhex));
               } catch (Throwable t) {
                  txt.setTextColor(Color.RED);
               }
            }
            break;
         case 1:
            TimerPickerDialog sDialog = (TimerPickerDialog) owner;
            // While the timeout switch is off, the switch flashes and nothing is saved.
            if (!sDialog.timeoutEnabled) {
               Animation flash = sDialog.flashAnimation;
               ((SwitchCompat) extra).startAnimation(flash);
               break;
            }

            SharedPreferences.Editor editor = sDialog.prefs.edit();
            editor.putBoolean("timeout_based_track", sDialog.trackMode);
            editor.putInt("time_oute", sDialog.timeoutValue);
            // commit writes synchronously, so the values are stored before the toast and the
            // dismissal.
            editor.commit();
            Toast.makeText(sDialog.getActivity(), sDialog.getActivity().getString(R.string.timer) + " " + sDialog.getActivity().getString(android.R.string.ok), Toast.LENGTH_LONG).show();
            sDialog.dismiss();
            break;
         case 2:
            Fragment videoFragment = ((VideoAdapter) owner).listener;
            if (videoFragment != null) {
               VideoViewHolder videoHolder = (VideoViewHolder) extra;
               ImageView videoMenu = videoHolder.menu;
               // The position is read at click time, so it matches the row's current place in the
               // adapter rather than where it was bound.
               int videoPosition = videoHolder.getBindingAdapterPosition();
               PopupMenuHelper videoPopup = new PopupMenuHelper(videoFragment.getContext(), videoMenu, R.menu.frag_context_vid_list);
               videoPopup.itemListener = new MenuDispatcher(videoFragment, videoPosition, 3);
               videoPopup.show();
            }
            break;
         case 3:
            Fragment dirFragment = ((DirectoryAdapter) owner).listener;
            if (dirFragment != null) {
               DirViewHolder holder = (DirViewHolder) extra;
               ImageView menuiv = holder.menu;
               int dirPosition = holder.getBindingAdapterPosition();
               PopupMenuHelper menu = new PopupMenuHelper(dirFragment.getContext(), menuiv, R.menu.frag_vid_dir);
               menu.itemListener = new MenuDispatcher(dirFragment, dirPosition, 2);
               menu.show();
            }
            break;
         default:
            // In the default mode, owner is the popup and extra is its window; the clicked item's
            // view id goes to the listener, and the window closes even when there is no listener.
            PopupMenuHelper bmenu = (PopupMenuHelper) owner;
            OnIndexChangedListener li = (OnIndexChangedListener) bmenu.itemListener;
            if (li != null) {
               li.onIndexChanged(view.getId());
            }
            ((PopupWindow) extra).dismiss();
      }

   }
}
