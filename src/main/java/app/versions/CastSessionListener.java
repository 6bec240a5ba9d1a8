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
import app.common.WebServer;
import app.data.ByteSource;
import app.editor.ProgressListener;
import app.editor.ProgressUpdate;
import app.image.ImageTarget;
import app.image.UriScheme;
import app.image.download.BaseImageLoader;
import app.json.TypeResolutionException;
import app.listeners.PairConsumer;
import app.media.MediaStoreUtils;
import popup.PopupMenuHelper;
import app.player.MediaPlayerHost;
import app.reflect.ObjectFactory;
import app.ui.RepeatCallback;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MediaPlaybackService;
import mp3.music.download.player.music.search.cutter.AudioEditor;
import mp3.music.download.player.music.search.vid.VideoActivity;
import mp3.music.download.player.music.search.vid.widget.sdVideoView_flot;
import mp3.music.download.player.music.search.widgets.RepeatingImageButton;

/**
 * One class serves many unrelated callbacks. Each method casts target to the type it needs, so an
 * instance works only for the callbacks that match the object it was built with.
 */
public final class CastSessionListener implements PairConsumer, ByteSource, OnItemLongClickListener, SessionManagerListener, ImageTarget, ProgressListener, RepeatCallback, ObjectFactory
{
	public static volatile CastSessionListener instance;
	public Object target;

	public CastSessionListener()
	{
	}

	/**
	 * Kind 1 ensures the system temp directory exists and prepares an ArrayList for deleteFiles.
	 * Every other kind prepares a HashSet for getSnapshot.
	 */
	public CastSessionListener(int kind)
	{
		switch (kind)
		{
			case 1:
			{
				File file = new File(System.getProperty("java.io.tmpdir"));
				if (!file.exists())
				{
					file.mkdirs();
				}
				this.target = new ArrayList();
				return;
			}
			default:
			{
				this.target = new HashSet();
				return;
			}
		}
	}

	public CastSessionListener(Object target)
	{
		this.target = target;
	}

	@Override
	public byte[] getData()
	{
		return (byte[]) this.target;
	}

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
			// A null cursor falls back to the shared empty array, so the menu still opens.
			songIds = MediaStoreUtils.EMPTY_IDS;
		}
		if (songIds == null)
		{
			return true;
		}
		PopupMenuHelper menu = new PopupMenuHelper(album.getContext(), view.findViewById(R.id.img_menu), R.menu.menu_context_album);
		menu.itemListener = new ConfigHolder(6, this, songIds);
		menu.show();
		return true;
	}

	@Override
	public void accept(MediaPlayerHost mediaPlayerWrapper, int width, int height)
	{
		((sdVideoView_flot) this.target).videoWidth = mediaPlayerWrapper.mediaPlayer.getVideoWidth();
		sdVideoView_flot videoView = (sdVideoView_flot) this.target;
		videoView.videoHeight = mediaPlayerWrapper.mediaPlayer.getVideoHeight();
		sdVideoView_flot ratioView = (sdVideoView_flot) this.target;
		// The sample aspect ratio is always reset to 1:1 before it reaches the render view.
		ratioView.videoSarNum = 1;
		ratioView.videoSarDen = 1;
		int videoWidth = ratioView.videoWidth;
		int videoHeight = ratioView.videoHeight;
		// Resizing and relayout happen only once both dimensions are nonzero.
		if (videoWidth != 0 && videoHeight != 0)
		{
			View view = ratioView.renderView;
			if (view != null)
			{
				((v4.VideoSurface) view).setVideoSize(videoWidth, videoHeight);
				((v4.VideoSurface) ((sdVideoView_flot) this.target).renderView).setVideoSampleAspectRatio(((sdVideoView_flot) this.target).videoSarNum, ((sdVideoView_flot) this.target).videoSarDen);
			}
			((sdVideoView_flot) this.target).requestLayout();
		}
	}

	@Override
	public void d(Session session, int reason)
	{
		// Clears sessionResumed, which l sets before reporting a connection.
		CastSession castSession = (CastSession) session;
		((MediaPlaybackService) this.target).sessionResumed = false;
	}

	@Override
	public void e(Session session, String message)
	{
		CastSession castSession = (CastSession) session;
		Boolean bool = MediaPlaybackService.castSupported;
	}

	@Override
	public boolean reportProgress(double seconds)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// Posts at most one UI update per second. It still returns loadingKeepGoing on every call,
		// so a cancel is reported on the next call.
		if (currentTimeMillis - ((AudioEditor) this.target).loadingLastUpdateTime > 1000)
		{
			((AudioEditor) this.target).runOnUiThread(new ProgressUpdate(this, seconds));
			((AudioEditor) this.target).loadingLastUpdateTime = currentTimeMillis;
		}
		return ((AudioEditor) this.target).loadingKeepGoing;
	}

	@Override
	public void g(Session session, int error)
	{
		CastSession castSession = (CastSession) session;
		Boolean bool = MediaPlaybackService.castSupported;
		refreshPlayback();
	}

	@Override
	public InputStream getStream(String string) throws IOException
	{
		// the first two schemes are network ones, which are refused here
		int ordinal = UriScheme.fromUri(string).ordinal();
		// Only the ordinal is compared, so reordering the UriScheme constants changes which
		// schemes are refused.
		if (ordinal == 0 || ordinal == 1)
		{
			throw new IllegalStateException();
		}
		return ((BaseImageLoader) this.target).getStream(string);
	}

	@Override
	public void i(Session session, String message)
	{
		CastSession castSession = (CastSession) session;
		// Connects without setting sessionResumed, unlike l.
		Boolean bool = MediaPlaybackService.castSupported;
		((MediaPlaybackService) this.target).onCastSessionConnected(castSession);
	}

	@Override
	public void j(Session session, int reason)
	{
		CastSession castSession = (CastSession) session;
		Boolean bool = MediaPlaybackService.castSupported;
		refreshPlayback();
	}

	@Override
	public void l(Session session, boolean wasSuspended)
	{
		CastSession castSession = (CastSession) session;
		// sessionResumed is set first, so it is already true while onCastSessionConnected runs.
		Boolean bool = MediaPlaybackService.castSupported;
		((MediaPlaybackService) this.target).sessionResumed = true;
		((MediaPlaybackService) this.target).onCastSessionConnected(castSession);
	}

	@Override
	public void m(Session session, int error)
	{
		CastSession castSession = (CastSession) session;
		Boolean bool = MediaPlaybackService.castSupported;
		refreshPlayback();
	}

	@Override
	public void n(Session session)
	{
		CastSession castSession = (CastSession) session;
		Boolean bool = MediaPlaybackService.castSupported;
	}

	@Override
	public void onRepeat(RepeatingImageButton v, long duration, int repeatCount)
	{
		// Each repeat tick calls fastForwardOrRewind(true) and shows the controls again with 4000.
		boolean z = VideoActivity.nightMode;
		((VideoActivity) this.target).fastForwardOrRewind(true);
		((VideoActivity) this.target).showControls(4000);
	}

	@Override
	public Object construct()
	{
		// Target must be a Type such as EnumSet<Color>, whose first argument gives the enum class.
		// A raw type, a wildcard or a type variable throws TypeResolutionException.
		Type assumedType = (Type) this.target;
		if (assumedType instanceof ParameterizedType)
		{
			Type arg = ((ParameterizedType) assumedType).getActualTypeArguments()[0];
			if (arg instanceof Class)
			{
				return EnumSet.noneOf((Class) arg);
			}
			throw new TypeResolutionException("Invalid EnumSet type: " + assumedType.toString());
		}
		throw new TypeResolutionException("Invalid EnumSet type: " + assumedType.toString());
	}

	@Override
	public void p(Session session)
	{
		CastSession castSession = (CastSession) session;
		Boolean bool = MediaPlaybackService.castSupported;
	}

	/**
	 * Leaves remote mode, and restarts playback only if playingBeforeCast is set. g, j and m all
	 * end here.
	 */
	public void refreshPlayback()
	{
		Boolean bool = MediaPlaybackService.castSupported;
		MediaPlaybackService mediaPlaybackService = (MediaPlaybackService) this.target;
		mediaPlaybackService.setRemoteMode(false);
		if (mediaPlaybackService.playingBeforeCast)
		{
			mediaPlaybackService.play();
		}
	}

	public void deleteFiles()
	{
		ArrayList files = (ArrayList) this.target;
		for (Object file : files)
		{
			if (file != null)
			{
				throw new ClassCastException();
			}
			try
			{
				throw null;
			}
			catch (Exception ex)
			{
				WebServer.logger.log(Level.WARNING, "could not delete file ", ex);
			}
		}
		files.clear();
	}

	public Set getSnapshot()
	{
		// The result is a view over the live set, not a copy, so later additions show through it.
		synchronized ((HashSet) this.target)
		{
			return Collections.unmodifiableSet((HashSet) this.target);
		}
	}
}
