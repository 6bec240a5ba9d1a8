/*
 * Reacts to edits in a text field in one of three ways chosen by mode, and the type of callback
 * depends on the mode. Mode 0 expects callback to be an EditText and resets its text colour after
 * each edit. Every other mode expects an AlertDialog and enables its button -1 only for a
 * non-empty name that no playlist in AppDatabase already has, checked on each change. Modes other
 * than 0 and 1 also show a toast when the name is taken.
 */
package com.alrivel.colorpick;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.db.AppDatabase;

public final class TextChangeWatcher implements TextWatcher {
   public final KeyEvent.Callback callback;
   public final int mode;
   public final Context context;

   public TextChangeWatcher(KeyEvent.Callback callback, Context context, int mode) {
      this.mode = mode;
      this.callback = callback;
      this.context = context;
   }

   @Override
   public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      // No mode acts before a change.
      int mode = this.mode;
   }

   @Override
   public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
      boolean exists;
      AlertDialog dialog;
      AppDatabase database;
      switch (this.mode) {
         case 0:
            // Mode 0 does its work in afterTextChanged instead.
            break;
         case 1:
            String name = charSequence.toString();
            dialog = (AlertDialog) this.callback;
            if (name.equals((Object) null) || name.equals("")) {
               dialog.getButton(-1).setEnabled(false);
            } else {
               try {
                  exists = false;
                  // For this cast, mode 1 needs context to be a FragmentActivity.
                  database = AppDatabase.getInstance((FragmentActivity)this.context);
                  // The query runs on every change; with a playlist named Mix, typing Mi enables
                  // the button and Mix disables it.
                  if (database.playlistDao().countPlaylistsByName(name) != 0) {
                     exists = true;
                  }

                  dialog.getButton(-1).setEnabled(!exists);
               } catch (Exception e) {
                  // If the database fails, the button keeps its previous enabled state.
                  e.printStackTrace();
               }
            }
            break;
         default:
            Context ctx = this.context;
            String newName = charSequence.toString();
            dialog = (AlertDialog) this.callback;
            if (newName.equals((Object) null) || newName.equals("")) {
               dialog.getButton(-1).setEnabled(false);
            } else {
               try {
                  database = AppDatabase.getInstance(ctx);
                  if (database.playlistDao().countPlaylistsByName(newName) != 0) {
                     exists = true;
                  } else {
                     exists = false;
                  }

                  dialog.getButton(-1).setEnabled(!exists);
                  if (exists) {
                     // The toast appears again on each change that leaves the name taken.
                     Toast.makeText(ctx, R.string.already_avail, Toast.LENGTH_SHORT).show();
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
      }

   }

   @Override
   public final void afterTextChanged(Editable editable) {
      switch (this.mode) {
         case 0:
            // Resetting to the platform's primary light text colour clears an error colour, such
            // as the red that MenuClickListener mode 0 sets for a bad hex value.
            int textColor = ContextCompat.getColor((FragmentActivity)this.context, android.R.color.primary_text_light);
            ((EditText)this.callback).setTextColor(textColor);
            return;
         default:
      }
   }

   private final void onSequenceChanged(CharSequence s, int start, int before, int count) {
   }

   private final void onSequenceAfter(CharSequence s, int start, int before, int count) {
   }

   private final void onSequenceBefore(CharSequence s, int start, int before, int count) {
   }

   private final void onEditableAfter(Editable s) {
   }

   private final void onEditableBefore(Editable s) {
   }

   private final void onSequenceCount(CharSequence s, int start, int before, int count) {
   }
}
