/*
 * Serves as a multi-purpose holder: the int kind decides what target and payload hold and which
 * methods make sense. As an OnIndexChangedListener it routes a chosen menu id to the fragment in
 * target. Built with a Context, it stores a storage tree URI in SharedPreferences and resolves
 * files to DocumentFiles. For video, it binds a SurfaceHolder or SurfaceTexture to a player and
 * returns the render view. As an OnCompleteListener it starts BackgroundTask kind 7 on success.
 * Each method casts target and payload by kind, so a holder built with a mismatched kind throws
 * ClassCastException.
 */
package app.background;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.ads.OnIndexChangedListener;
import app.filebrowser.FolderFragment;
import songs.SongsFragment;
import app.media.MediaStoreUtils;
import background.BackgroundTask;
import app.player.MediaPlayerHost;
import app.ui.adapter.FolderAdapter;
import app.ui.duplicate.DuplicateFilesFragment;
import app.versions.CastSessionListener;
import app.video.render.VideoSurface;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.widget.SurfaceRenderView;
import mp3.music.download.player.music.search.vid.widget.TextureRenderView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ConfigHolder
		implements OnIndexChangedListener, OnCompleteListener
{
	public final int kind;
	public Object target;
	public Object payload;


	/**
	 * Most kinds pass index, the fragment's activity and the selected ids to
	 * MediaStoreUtils.runWithCallback.
	 */
	@Override
	public void onIndexChanged(int index) {
		// kind tells which fragment type target is. payload is the array of selected ids, except
		// for kind 4, where it is a folder path, and kind 10, where it is the sheet dialog.
		switch (kind) {
			case 3:
				MediaStoreUtils.runWithCallback(index, ((SongsFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 4:
				String selPath=(String) payload;
				FolderFragment folder=(FolderFragment)target;
				if (index == R.id.action_exclude) {
					FragmentActivity act = folder.getActivity();
					SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(act);
					ArrayList<String> excList = MediaStoreUtils.getExcludedDirs(act);
					// Toggles the folder in the exclusion list. With no stored list, a new list
					// holding just this folder is used.
					if (excList != null) {
						if (excList.contains(selPath)) excList.remove(selPath);
						else
							excList.add(selPath);
					} else {
						excList = new ArrayList<>();
						excList.add(selPath);
					}
					// Joins the entries with no trailing delimiter. For ["/a", "/b"] this gives
					// "/a", the delimiter, then "/b".
					StringBuilder stringBuilder = new StringBuilder();
					int count = excList.size();
					for (int i = 0; i < count; i++) {
						if (i == count - 1)
							stringBuilder.append(excList.get(i));
						else
							stringBuilder.append(excList.get(i)).append(MediaStoreUtils.excludeDelimiter);
					}
					// commit writes synchronously, finishing before the adapter is refreshed.
					prefs2.edit().putString("key_exclud_dir", stringBuilder.toString()).commit();
					FolderAdapter adapter = folder.adapter;
					if (adapter != null) {
						// The adapter re-reads the list from preferences rather than taking the
						// local copy.
						adapter.excludedDirs = MediaStoreUtils.getExcludedDirs(folder.getActivity());
						adapter.notifyDataSetChanged();
					}
				} else if (index == R.id.action_refresh) {
					folder.scanEnabled = true;
					MediaStoreUtils.scanMediaFiles(folder.getActivity(), new File(selPath), true);
				} else {
					// The single folder path becomes song ids, so the remaining actions share the
					// id-based handling.
					long[] selectedIds = MediaStoreUtils.getSongIdsByPaths(folder.getActivity(), new String[]{selPath});
					MediaStoreUtils.runWithCallback(index, folder.getActivity(), null, selectedIds);
				}
				break;
			case 0:
				MediaStoreUtils.runWithCallback(index, ((ArtistFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 8:
				MediaStoreUtils.runWithCallback(index, ((app.album.AlbumFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 6:
				// For kind 6, target is a CastSessionListener whose own target field holds the
				// fragment.
				MediaStoreUtils.runWithCallback(index, ((app.album2.AlbumFragment) ((CastSessionListener) target).target).getActivity(), null, (long[]) payload);
				break;
			case 16:
				MediaStoreUtils.runWithCallback(index, ((browser.BrowserFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 13:
				MediaStoreUtils.runWithCallback(index, ((app.album3.AlbumFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 14:
				MediaStoreUtils.runWithCallback(index, ((DuplicateFilesFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 10:
				// The player's options sheet: index is the tapped item's id; the sheet then closes.
				((app.playback.binder.PlayerFragment) target).onSheetItem(index);
				((com.google.android.material.bottomsheet.BottomSheetDialog) payload).dismiss();
				break;
			// Any kind not listed assumes target is a ui.album.AlbumFragment.
			default:
				MediaStoreUtils.runWithCallback(index, ((ui.album.AlbumFragment) target).getActivity(), null, (long[]) payload);
		}
	}


	public ConfigHolder(int type, Object target, Object payload) {
		this.kind = type;
		this.target = target;
		this.payload = payload;

	}

	/**
	 * The flag is ignored. Unlike the first constructor, the first object becomes payload and the
	 * second becomes target.
	 */
	public ConfigHolder(Object p1, Object p2, int type, boolean p3) {
		this.kind = type;
		this.payload = p1;
		this.target = p2;
}


	/**
	 * Leaves target and payload null until assigned.
	 */
	public ConfigHolder(int p) {
		this.kind = p;
	}


	/**
	 * Kind 15 gets an empty list and the application context, kind 22 gets only the context. Every
	 * other kind opens the private preferences file named "permission" as target, which the
	 * permission methods require.
	 */
	public ConfigHolder(Context context, int p) {
	this.kind = p;
		switch (kind) {
			case 15:
				payload = new ArrayList<>();
				target = context.getApplicationContext();
				break;
			case 22:
				payload = context;
				target = null;
				break;
			default:
				payload = context;
				target = context.getSharedPreferences(permission, Context.MODE_PRIVATE);
				break;
		}
	}


	public void savePermissionUri(Intent intent)
	{
		// Kinds 15 and 22 save nothing. Otherwise the intent's data URI string is stored under the
		// key "permission".
		if (!(target instanceof SharedPreferences)) return;
		SharedPreferences.Editor editor=((SharedPreferences)target).edit();
	   editor.putString(permission, intent.getData().toString());
		editor.apply();
		}

	private static final String permission = "permission";


	/**
	 * Storage roots come from getExternalFilesDirs: the primary one is skipped and each path is
	 * cut at "/Android/data". For example, "/storage/X/Android/data/pkg/files/external" gives
	 * "/storage/X". A file "/storage/X/Music/a.mp3" then yields "Music/a.mp3", and the tree from
	 * the saved URI is walked through "Music", then "a.mp3". It returns null if no root matches,
	 * no URI is saved or any segment is missing.
	 */
	public DocumentFile findDocumentFile(File file)
	{
		// target must be SharedPreferences or null.
		SharedPreferences prefs= (SharedPreferences)target;
		if (prefs == null)
			return null;

		ArrayList<String> storage_path = new ArrayList<>();
		Context con=(Context)payload;
		File[] external = con.getExternalFilesDirs("external");
		for (File f : external) {
			if (f != null && !(f.equals(con.getExternalFilesDir("external")))) {
				int index = f.getAbsolutePath().lastIndexOf("/Android/data");
				if (index < 0) {}
				else {
					String path = f.getAbsolutePath().substring(0, index);
					try {
						// Canonical form lets the prefix test match the file's canonical path. On
						// failure the raw path is kept.
						path = new File(path).getCanonicalPath();
					} catch (IOException e) {}
					storage_path.add(path);
				}
			}
		}
		String[] sp_array = storage_path.toArray(new String[0]);
		String absolute = null;
		try {
			for (String s : sp_array) {
				// The first root that prefixes the file wins.
				if (file.getCanonicalPath().startsWith(s)) {
					absolute = s;
					break;
				}
			}
		} catch (IOException e) {}

		if (absolute == null) return null;
		String base;
		try {
			// The +1 drops the separator after the root.
			base = file.getCanonicalPath().substring(absolute.length() + 1);
		} catch (IOException e) {
			return null;
		}
		Uri treeUri;
		try {
			// Any exception while reading or parsing the saved URI returns null.
			treeUri = Uri.parse(prefs.getString(permission, null));
		} catch (Exception e) {
			return null;
		}
		if (treeUri == null) {
			return null;
		}
		// start with root of SD card and then parse through document tree.
		DocumentFile document = DocumentFile.fromTreeUri(con, treeUri);
		String[] parts = base.split("\\/");
		for (String part : parts) {
			document = document.findFile(part);
			if (document == null) {
				return null;
			}
		}
		return document;
	}

	/**
	 * True once a URI string has been saved. It needs a preferences target.
	 */
	public boolean isRegistered()
	{
		return ((SharedPreferences)target).getString(permission, null) != null;
	}

	
	/**
	 * Kind 1 hands target as a SurfaceHolder to setDisplay. Other kinds wrap target's
	 * SurfaceTexture in a new Surface, and a null texture sets a null surface. A null holder does
	 * nothing.
	 */
	public void bindToPlayer(MediaPlayerHost holder)
	{
		switch (kind) 
		{
	      case 1:
			if (holder != null) {
				holder.setDisplay(((SurfaceHolder)target));
			}
			break;

			default:
			if (holder != null) {
				SurfaceTexture surfaceTexture = ((SurfaceTexture)target);
				Surface surface = surfaceTexture == null ? null : new Surface(surfaceTexture);
				holder.mediaPlayer.setSurface(surface);
			}

		}
	}


	/**
	 * Mirrors bindToPlayer's kinds: kind 1 holds a SurfaceRenderView in payload, others a
	 * TextureRenderView.
	 */
	public VideoSurface getRenderView()
	{
		switch (kind) {
			case 1:
				return (SurfaceRenderView)payload;
			
				default:
				return (TextureRenderView)payload;
		}
	}


	/**
	 * Failed tasks are ignored. A successful one starts BackgroundTask kind 7 with this holder.
	 */
	@Override
	public void onComplete(Task task)
	{
		if (task.isSuccessful())
			new BackgroundTask(7, this).execute(null);
	}

}
