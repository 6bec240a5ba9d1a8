/*
 * One callback object whose target is cast to a different class by each interface method. Item
 * long clicks use AlbumFragment, video size reports use sdVideoView_flot, load progress uses
 * AudioEditor, repeat presses use VideoActivity, and Cast session events use MediaPlaybackService.
 * The target must match the interface this object is registered for, or the cast throws
 * ClassCastException. Session start and resume hand the session to the service, while end and both
 * failure callbacks fall back to local playback through refreshPlayback.
 */
package app.versions;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import app.ads.OnItemLongClickListener;
import app.ads.TaggedValue;
import app.album2.AlbumFragment;
import app.background.ConfigHolder;
import app.editor.ProgressListener;
import app.editor.ProgressUpdate;
import app.listeners.PairConsumer;
import app.media.MediaStoreUtils;
import popup.PopupMenuHelper;
import app.player.MediaPlayerHost;
import app.ui.RepeatCallback;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;


import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

public final class CastSessionListener implements PairConsumer, OnItemLongClickListener, SessionManagerListener, ProgressListener, RepeatCallback
{
	public static volatile CastSessionListener instance;
	public Object target;

	public CastSessionListener()
	{
	}

	public CastSessionListener(Object target)
	{
		this.target = target;
	}

	/**
	 * Treats the item's lastModified value as a genre id, reads the _id of every audio member of
	 * that genre, and opens the album context menu with those ids; the click is always consumed.
	 */
	@Override
	public boolean onItemLongClick(int position, View view)
	{
		AlbumFragment album = (AlbumFragment) this.target;
		long longValue = ((TaggedValue) album.viewModel.items.get(position)).lastModified;
		Context context = album.requireActivity();
		String[] baseProjection = MediaStoreUtils.songProjection;
		String[] columnsToQuery = {"_id"};
		Uri contentUri = MediaStore.Audio.Genres.Members.getContentUri("external", longValue);
		long[] songIds;
		// A null cursor yields MediaStoreUtils.EMPTY_IDS; otherwise the cursor is walked from its
		// first row for exactly getCount rows and then closed.
		Cursor query = context.getContentResolver().query(contentUri, columnsToQuery, null, null, null);
		if (query != null)
		{
			int count = query.getCount();
			long[] ids = new long[count];
			query.moveToFirst();
			int i = 0;
			int columnIndexOrThrow;
			try
			{
				columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
			}
			catch (IllegalArgumentException ignore)
			{
				columnIndexOrThrow = query.getColumnIndexOrThrow("_id");
			}
			while (i < count)
			{
				ids[i] = query.getLong(columnIndexOrThrow);
				query.moveToNext();
				i++;
			}
			query.close();
			songIds = ids;
		}
		else
		{
			songIds = MediaStoreUtils.EMPTY_IDS;
		}
		if (songIds == null)
		{
			return true;
		}
		PopupMenuHelper menu = new PopupMenuHelper(album.getContext(), view.findViewById(R.id.img_menu), R.menu.menu_context_album);
		// ConfigHolder kind 6 gets this listener and the member ids for the chosen menu action.
		menu.itemListener = new ConfigHolder(6, this, songIds);
		menu.show();
		return true;
	}

	/**
	 * Ignores width and height and reads the size from the player, resetting the sample aspect
	 * ratio to 1:1. The render view is resized and laid out again only when both sizes are
	 * nonzero, so a zero size leaves the current layout as it is.
	 */
	@Override
	public void accept(MediaPlayerHost mediaPlayerWrapper, int width, int height)
	{
		((sdVideoView_flot) this.target).videoWidth = mediaPlayerWrapper.mediaPlayer.getVideoWidth();
		sdVideoView_flot videoView = (sdVideoView_flot) this.target;
		videoView.videoHeight = mediaPlayerWrapper.mediaPlayer.getVideoHeight();
		sdVideoView_flot ratioView = (sdVideoView_flot) this.target;
		ratioView.videoSarNum = 1;
		ratioView.videoSarDen = 1;
		int videoWidth = ratioView.videoWidth;
		int videoHeight = ratioView.videoHeight;
		if (videoWidth != 0 && videoHeight != 0)
		{
			View view = ratioView.renderView;
			if (view != null)
			{
				((app.video.render.VideoSurface) view).setVideoSize(videoWidth, videoHeight);
				((app.video.render.VideoSurface) ((sdVideoView_flot) this.target).renderView).setVideoSampleAspectRatio(((sdVideoView_flot) this.target).videoSarNum, ((sdVideoView_flot) this.target).videoSarDen);
			}
			((sdVideoView_flot) this.target).requestLayout();
		}
	}

	@Override
	public void onSessionSuspended(Session session, int reason)
	{
		// Clears sessionResumed, which onSessionResumed sets before reporting a connection.
		CastSession castSession = (CastSession) session;
		((MediaPlaybackService) this.target).sessionResumed = false;
	}

	/**
	 * Resuming, starting and ending need no action; only the outcome callbacks act on the service.
	 */
	@Override
	public void onSessionResuming(Session session, String message)
	{
		CastSession castSession = (CastSession) session;
	}

	/**
	 * Throttles UI updates to one per second: with the last update at 5000 ms, a call at 5800
	 * posts nothing, and one at 6200 posts a ProgressUpdate and records 6200. Returning
	 * loadingKeepGoing lets the editor stop the load by clearing that flag.
	 */
	@Override
	public boolean reportProgress(double seconds)
	{
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - ((AudioEditor) this.target).loadingLastUpdateTime > 1000)
		{
			((AudioEditor) this.target).runOnUiThread(new ProgressUpdate(this, seconds));
			((AudioEditor) this.target).loadingLastUpdateTime = currentTimeMillis;
		}
		return ((AudioEditor) this.target).loadingKeepGoing;
	}

	@Override
	public void onSessionEnded(Session session, int error)
	{
		CastSession castSession = (CastSession) session;
		refreshPlayback();
	}

	@Override
	public void onSessionStarted(Session session, String message)
	{
		CastSession castSession = (CastSession) session;
		// Connects without setting sessionResumed, unlike onSessionResumed.
		((MediaPlaybackService) this.target).onCastSessionConnected(castSession);
	}

	@Override
	public void onSessionResumeFailed(Session session, int reason)
	{
		CastSession castSession = (CastSession) session;
		refreshPlayback();
	}

	@Override
	public void onSessionResumed(Session session, boolean wasSuspended)
	{
		CastSession castSession = (CastSession) session;
		((MediaPlaybackService) this.target).sessionResumed = true;
		((MediaPlaybackService) this.target).onCastSessionConnected(castSession);
	}

	@Override
	public void onSessionStartFailed(Session session, int error)
	{
		CastSession castSession = (CastSession) session;
		refreshPlayback();
	}

	@Override
	public void onSessionStarting(Session session)
	{
		CastSession castSession = (CastSession) session;
	}

	/**
	 * Called on each repeat step while the button is held, so the seek repeats, and each step
	 * shows the controls again for 4000 ms.
	 */
	@Override
	public void onRepeat(RepeatingImageButton v, long duration, int repeatCount)
	{
		boolean z = VideoActivity.nightMode;
		((VideoActivity) this.target).fastForwardOrRewind(true);
		((VideoActivity) this.target).showControls(4000);
	}

	@Override
	public void onSessionEnding(Session session)
	{
		CastSession castSession = (CastSession) session;
	}

	/**
	 * Leaves remote mode, and restarts playback only if playingBeforeCast is set. onSessionEnded,
	 * onSessionResumeFailed and onSessionStartFailed all end here.
	 */
	public void refreshPlayback()
	{
		MediaPlaybackService mediaPlaybackService = (MediaPlaybackService) this.target;
		mediaPlaybackService.setRemoteMode(false);
		if (mediaPlaybackService.playingBeforeCast)
		{
			mediaPlaybackService.play();
		}
	}
}
