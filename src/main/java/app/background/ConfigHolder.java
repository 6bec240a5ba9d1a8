package app.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.ads.OnIndexChangedListener;
import app.buffer.BufferBuilder;
import app.bus.LaunchResultHandler;
import app.bus.TaskNode;
import app.config.ConfigContainer;
import app.config.ConfigFetchHandler;
import app.core.ArrayUtils;
import app.di.DoubleCheckProvider;
import app.di.InstanceFactory;
import app.di.Provider;
import app.dispatch.ActionDispatcher;
import app.eventstore.EventStore;
import app.eventstore.SchemaHelper;
import app.eventstore.StoreConfig;
import app.factory.DependencyProvider;
import app.filebrowser.FolderFragment;
import app.image.ImageSource;
import app.installation.InstallationData;
import app.lazy.InstanceProvider;
import app.list.ListFragment;
import app.loader.ResultCallback;
import app.media.MediaStoreUtils;
import app.player.MediaPlayerHost;
import app.remote.RolloutParseException;
import app.rollout.RolloutBuilder;
import app.rollout.RolloutsState;
import app.source.ConfigSource;
import app.transport.BackendContext;
import app.transport.BackendRegistry;
import app.ui.adapter.FolderAdapter;
import app.ui.duplicate.DuplicateFilesFragment;
import app.util2.InstallationContext;
import app.versions.CastSessionListener;
import app.video.VideoSurface;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.vid.widget.SurfaceRenderView;
import mp3.music.download.player.music.search.vid.widget.TextureRenderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The meaning of target and payload depends on kind and on which constructor built the holder.
 * Each method casts them to the types its own kinds store, so calling it on a holder of another
 * kind fails with ClassCastException.
 */
public class ConfigHolder
		implements OnIndexChangedListener, Provider, OnCompleteListener, ResultCallback
{
	public final int kind;
	public Object target;
	public Object payload;

	@Override
	public boolean onDrawableLoaded(Drawable resource)
	{
		return true;
	}

	public File getInstallationFile() {
		// Builds the path lazily with double-checked locking. The unsynchronized test skips the
		// lock once the path is set, and the second test inside the lock stops two threads from
		// both building it. The name carries the app id, as "PersistedInstallation.<appId>.json"
		// in the files dir.
		if (((File)payload)==null)
			synchronized(this) {
				 if (((File)payload)==null) {
					 InstallationContext w=(InstallationContext)target;
					 w.prepare();
					 payload=new File(w.context.getFilesDir(), "PersistedInstallation." + ((InstallationContext)target).getAppId() + ".json");
				 }
				}
		
	    return (File)payload;
		}

	@Override
	public View getPlaceholderView()
	{
		return null;
	}

	@Override
	public boolean isCancelled()
	{
		return false;
	}

	@Override
	public boolean onBitmapLoaded(Bitmap resource)
	{
		return true;
	}

	@Override
	public void onIndexChanged(int index) {
		// kind tells which fragment type target is. payload is the array of selected ids, except
		// for kind 4, where it is a folder path.
		switch (kind) {
			case 3:
				MediaStoreUtils.runWithCallback(index, ((ListFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 4:
				String selPath=(String) payload;
				FolderFragment folder=(FolderFragment)target;
				// Exclude toggles the folder: a listed path is removed and an unlisted one added.
				// With no stored list, a new one is started.
				if (index == R.id.action_exclude) {
					FragmentActivity act = folder.getActivity();
					SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(act);
					ArrayList<String> excList = MediaStoreUtils.getExcludedDirs(act);
					if (excList != null) {
						if (excList.contains(selPath)) excList.remove(selPath);
						else
							excList.add(selPath);
					} else {
						excList = new ArrayList<>();
						excList.add(selPath);
					}
					// Puts the delimiter between entries only, so ["a","b"] becomes "a",
					// delimiter, "b" with nothing trailing.
					StringBuilder stringBuilder = new StringBuilder();
					int count = excList.size();
					for (int i = 0; i < count; i++) {
						if (i == count - 1)
							stringBuilder.append(excList.get(i));
						else
							stringBuilder.append(excList.get(i)).append(MediaStoreUtils.excludeDelimiter);
					}
					// commit finishes before the adapter rereads the list from preferences below.
					prefs2.edit().putString("key_exclud_dir", stringBuilder.toString()).commit();
					FolderAdapter adapter = folder.adapter;
					if (adapter != null) {
						adapter.excludedDirs = MediaStoreUtils.getExcludedDirs(folder.getActivity());
						adapter.notifyDataSetChanged();
					}
				} else if (index == R.id.action_refresh) {
					folder.scanEnabled = true;
					MediaStoreUtils.scanMediaFiles(folder.getActivity(), new File(selPath), true);
				} else {
					// Other actions first resolve the folder to its song ids.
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
				// For kind 6, target wraps the fragment in its own target field.
				MediaStoreUtils.runWithCallback(index, ((app.album2.AlbumFragment) ((CastSessionListener) target).target).getActivity(), null, (long[]) payload);
				break;
			case 16:
				MediaStoreUtils.runWithCallback(index, ((app.album.ui.AlbumFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 13:
				MediaStoreUtils.runWithCallback(index, ((app.album3.AlbumFragment) target).getActivity(), null, (long[]) payload);
				break;
			case 14:
				MediaStoreUtils.runWithCallback(index, ((DuplicateFilesFragment) target).getActivity(), null, (long[]) payload);
				break;
			default:
				MediaStoreUtils.runWithCallback(index, ((ui.album.AlbumFragment) target).getActivity(), null, (long[]) payload);
		}
	}

	@Override
	public int getType()
	{
		return 2;
	}

	@Override
	public Object get()
	{
		// Kind 5 builds the event store; every other kind builds the backend registry.
		switch (kind) {
			case 5:
				{
					BufferBuilder firstBuffer = new BufferBuilder(7);
					BufferBuilder secondBuffer = new BufferBuilder(6);
					StoreConfig config = StoreConfig.DEFAULT;
					Object schema = ((LaunchResultHandler) payload).get();
					ActionDispatcher dispatcher = (ActionDispatcher) target;
					// reuse the dispatcher when it already is lazy, otherwise wrap it
					InstanceProvider lazyDispatcher = (Object) dispatcher instanceof InstanceProvider
							? (InstanceProvider) (Object) dispatcher
							: new DoubleCheckProvider(dispatcher);
					return new EventStore(firstBuffer, secondBuffer, config, (SchemaHelper) schema, lazyDispatcher);
				}
			default:
				{
					Context context = (Context) ((InstanceFactory) payload).instance;
					Object backendContext = ((DependencyProvider) target).get();
					return new BackendRegistry(context, (BackendContext) backendContext);
				}
		}
	}
	
	@Override
	public int getHeight()
	{
		return ((ImageSource)target).height;
	}

	@Override
	public int getId()
	{
		String uri=(String)payload;
		// A null or empty uri falls back to this holder's hashCode; otherwise equal uris give
		// equal ids.
		if (TextUtils.isEmpty(uri)) {
			return hashCode();
		} else {
			return uri.hashCode();

		}
	}

	@Override
	public int getWidth()
	{
		return ((ImageSource) target).width;
	}



	/**
	 * Blocks until this process holds an exclusive lock on generatefid.lock in the files dir. On
	 * success the lock becomes target and the channel becomes payload, which releaseLock relies
	 * on. On any failure whatever was opened is released or closed, and null is returned.
	 * OverlappingFileLockException means this JVM already holds an overlapping lock.
	 */
	public static ConfigHolder acquireFidLock(Context context) {
	    FileLock fileLock = null;
	    FileChannel channel = null;

	    try {
	        File lockFile = new File(context.getFilesDir(), "generatefid.lock");
	        channel = new RandomAccessFile(lockFile, "rw").getChannel();
	        fileLock = channel.lock(); // 获取锁
	        return new ConfigHolder(channel, fileLock, 7, false); // 返回锁信息
	    } catch (IOException | Error | OverlappingFileLockException e) {
	        // 捕获异常

	        // 释放文件锁
	        if (fileLock != null) {
	            try {
	                fileLock.release();
	            } catch (IOException i) {
	                // nothing we can do here!
	            }
	        }

	        // 关闭文件通道
	        if (channel != null) {
	            try {
	                channel.close();
	            } catch (IOException i) {
	                // nothing we can do here!
	            }
	        }
	    }

	    return null; // 获取锁失败返回null
	}


	public ConfigHolder(int type, Object target, Object payload) {
		this.kind = type;
		this.target = target;
		this.payload = payload;

	}

	/**
	 * The argument order is swapped against the fields: p1 goes to payload and p2 to target. p3 is
	 * not stored.
	 */
	public ConfigHolder(Object p1, Object p2, int type, boolean p3) {
		this.kind = type;
		this.payload = p1;
		this.target = p2;
}


	/**
	 * Only kind is set; target and payload stay null.
	 */
	public ConfigHolder(int p) {
		this.kind = p;
	}


	

	/**
	 * Reads the whole file in 16 KB chunks. A missing, unreadable or malformed file yields an
	 * empty object, so every field falls back to its default: null strings, zero times and Status
	 * code 0.
	 */
	public InstallationData readInstallation() {

	    JSONObject obj;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[16384];
		try (FileInputStream fis = new FileInputStream(getInstallationFile())) {
            int size;

            while ((size = fis.read(bytes, 0, 16384)) >= 0) {
                buffer.write(bytes, 0, size);
			}

            obj = new JSONObject(buffer.toString());
		} catch (IOException | JSONException e1) {
			obj = new JSONObject();
		}

        // if the file doesn't exist or there is an error reading it, return a default object.

        String fid = obj.optString("Fid", null);
		int registrationCode = obj.optInt("Status", 0);
        String authToken = obj.optString("AuthToken", null);
        String refreshToken = obj.optString("RefreshToken", null);
        long tokenCreationEpochInSecs = obj.optLong("TokenCreationEpochInSecs", 0);
        long expiresIn = obj.optLong("ExpiresInSecs", 0);
        String fisError = obj.optString("FisError", null);

        // The stored code indexes the table from ArrayUtils.sequence(5); writeInstallation stores
        // ArrayUtils.decrement(mStatus) under Status. A code outside the table throws
        // ArrayIndexOutOfBoundsException.
        int registrationStatus = ArrayUtils.sequence(5)[registrationCode];
        // A status of zero is rejected here with NullPointerException.
        if (registrationStatus == 0) {
            throw new NullPointerException("Null registrationStatus");
        }
        String missing;
        if (registrationStatus == 0) {
            missing = " registrationStatus";
        } else {
            missing = "";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }

        return new InstallationData(fid, registrationStatus, authToken, refreshToken,
                expiresIn, tokenCreationEpochInSecs, fisError);
    }

	

	/**
	 * Writes the JSON to a temp file in the same directory and only then renames it onto the final
	 * name. A reader therefore sees either the old file or the complete new one. Any JSON or IO
	 * failure is ignored and leaves the previous file in place.
	 */
	public void writeInstallation(InstallationData install) {

        try {
			JSONObject obj = new JSONObject();

            obj.put("Fid", install.fid);
            obj.put("Status", ArrayUtils.decrement(install.mStatus));
            obj.put("AuthToken", install.mAuthToken);
            obj.put("RefreshToken", install.mRefreshToken);
            obj.put("TokenCreationEpochInSecs", install.mTokenCreationEpochInSecs);
            obj.put("ExpiresInSecs", install.mExpiresInSecs);
            obj.put("FisError", install.mFisError);

            ((InstallationContext)target).prepare();
            // The same directory keeps the rename on one filesystem, since renameTo fails across
            // filesystems.
            File tmpfile = File.createTempFile("PersistedInstallation", "tmp", ((InstallationContext)target).context.getFilesDir());

            FileOutputStream fos = new FileOutputStream(tmpfile);
			fos.write(obj.toString().getBytes("UTF-8"));
            fos.close();



            if (!tmpfile.renameTo( getInstallationFile())) {
                throw new IOException(
                        "unable to rename the tmpfile to "
                                + "PersistedInstallation");
            }
		} catch (JSONException | IOException exception) {
        }

    }

	

	/**
	 * Kind 15 keeps an empty list and the application context, and kind 22 keeps only the context.
	 * Every other kind opens the private preferences file "permission", which the tree-URI methods
	 * below need in target.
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


	/**
	 * Append a new node to end of queue.
	 *
	 * @param node the node to append
	 */
	public synchronized void enqueue(TaskNode node) {
		// target is the tail and payload the head; both are null together or set together. A head
		// without a tail breaks that rule and throws.
		TaskNode ft=(TaskNode)target;
		if (ft != null) {
			ft.next = node;
			target = node;
		} else if ((TaskNode)payload != null) {
			throw new IllegalStateException("Head present, but no tail");
		} else {
			target = payload = node;
		}
		// Wakes any thread waiting in take().
		notifyAll();
	}

	public ConfigHolder(ConfigSource source) {
		this.kind = 18;
		target = Collections.synchronizedMap(new HashMap<>());
		payload = source;
		}

	public ConfigHolder(InstallationContext installation) {
		this.kind = 9;
		this.target = installation;
	}



	/**
	 * Remove a node from queue.
	 *
	 * @return the next node, or null if caller should wait.
	 */
	public synchronized TaskNode dequeue() {
		// Removing the last node also clears the tail, keeping head and tail null together. On an
		// empty queue this returns null without waiting.
		TaskNode h = (TaskNode)payload;

		if (h != null && (payload = h.next) == null) {
			target = null;
		}
		return h;
	}

	

	public void savePermissionUri(Intent intent)
	{
		// Holders of kind 15 or 22 have no preferences, so nothing is stored. The intent must
		// carry data.
		if (target==null) return;
		SharedPreferences.Editor editor=((SharedPreferences)target).edit();
	   editor.putString(permission, intent.getData().toString());
		editor.apply();
		}

	private static final String permission = "permission";

	

	public DocumentFile findDocumentFile(File file)
	{
		SharedPreferences prefs= (SharedPreferences)target;
		if (prefs == null)
			return null;

		ArrayList<String> storage_path = new ArrayList<>();
		Context con=(Context)payload;
		// Collects the root of each secondary volume: every app-specific external dir except the
		// primary one, cut before "/Android/data". For example,
		// "/storage/ABCD-1234/Android/data/<pkg>/files/external" gives "/storage/ABCD-1234".
		File[] external = con.getExternalFilesDirs("external");
		for (File f : external) {
			if (f != null && !(f.equals(con.getExternalFilesDir("external")))) {
				int index = f.getAbsolutePath().lastIndexOf("/Android/data");
				if (index < 0) {}
				else {
					String path = f.getAbsolutePath().substring(0, index);
					try {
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
				// The first root that prefixes the file's canonical path is used.
				if (file.getCanonicalPath().startsWith(s)) {
					absolute = s;
					break;
				}
			}
		} catch (IOException e) {}

		if (absolute == null) return null;
		String base;
		try {
			// base is the path below the root without the leading separator, e.g.
			// "/storage/ABCD-1234/Music/a.mp3" gives "Music/a.mp3".
			base = file.getCanonicalPath().substring(absolute.length() + 1);
		} catch (IOException e) {
			return null;
		}
		Uri treeUri;
		try {
			// With no grant stored, getString returns null and parsing it throws, which ends here
			// with null.
			treeUri = Uri.parse(prefs.getString(permission, null));
		} catch (Exception e) {
			return null;
		}
		if (treeUri == null) {
			return null;
		}
		// start with root of SD card and then parse through document tree.
		DocumentFile document = DocumentFile.fromTreeUri(con, treeUri);
		// Walks the tree one path component at a time from the granted root. Any missing component
		// returns null.
		String[] parts = base.split("\\/");
		for (String part : parts) {
			document = document.findFile(part);
			if (document == null) {
				return null;
			}
		}
		return document;
	}

	public boolean isRegistered()
	{
		// Requires preferences in target; holders of kind 15 and 22 have none.
		return ((SharedPreferences)target).getString(permission, null) != null;
	}

	
	public void bindSurface(MediaPlayerHost holder)
	{
		// Kind 1 holds a SurfaceHolder. Other kinds hold a SurfaceTexture, which is wrapped in a
		// new Surface, and a null texture passes null to setSurface. A null host does nothing.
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
	 * Removes a node from queue, waiting up to a second if it is empty.
	 *
	 * @return the next node, or null if the queue stayed empty
	 */
	public synchronized TaskNode take() throws InterruptedException {
		// Waits only once, for up to 1000 ms. An enqueue, the timeout or a spurious wakeup all
		// lead on to dequeue, which may still return null.
		if ((TaskNode)payload == null)
			wait(1000);
		return dequeue();
	}
	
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
	 * Counterpart to acquireFidLock: the lock is released before its channel is closed.
	 */
	public void releaseLock() {
	    try {
	        ((FileLock) target).release();

	        ((FileChannel) payload).close();
	    } catch (IOException e) {
	        // nothing we can do here!
	    }
	}

	/**
	 * Reads the meta-data of the TransportBackendDiscovery service. Each string entry keyed
	 * "backend:<name>" lists comma-separated factory class names, and each name becomes a key
	 * mapped to <name>. For example, "backend:cct" = "a.B, c.D" gives {"a.B"="cct", "c.D"="cct"}.
	 * Blank names are skipped, and a missing service or absent meta-data gives an empty map.
	 */
	public Map<String, String> getServiceInfo(Context context) {
        BaseBundle metadata = null;
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {

                ServiceInfo info =
                        manager.getServiceInfo(
                                new ComponentName(context, TransportBackendDiscovery.class),
                                PackageManager.GET_META_DATA);
                if (info != null) {
                    metadata = info.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing for not found.
        }
        if (metadata == null) {
            return Collections.emptyMap();
        }
        Map registry = new HashMap<>();
        for (String key : metadata.keySet()) {
            Object raw = metadata.get(key);
            if (raw instanceof String && key.startsWith("backend:")) {
                String backendName = key.substring("backend:".length());
                String[] factoryClassNames = ((String) raw).split(",", -1);
                for (String factoryClassName : factoryClassNames) {
                    factoryClassName = factoryClassName.trim();
                    if (!factoryClassName.isEmpty()) {
                        registry.put(factoryClassName, backendName);
                    }
                }
            }
        }
        return registry;
    }

	
	public CctBackendFactory createBackendFactory(String backendName) {
        // The map is built on first use and kept in target, so later calls do not reread the
        // manifest.
        if (target == null) {
            target = getServiceInfo((Context)payload);
        }
        String name = (String) ((Map) target).get(backendName);
        if (name == null) {
            return null;
        }
        // A missing class or a failed constructor call returns null instead of throwing.
        try {
            Class<?> clazz = Class.forName(name);
            return clazz.asSubclass(CctBackendFactory.class).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            new StringBuilder("Class ").append(name).append(" is not found.");
        } catch (IllegalAccessException e) {
            new StringBuilder("Could not instantiate ").append(name).append(".");
        } catch (InstantiationException e) {
            new StringBuilder("Could not instantiate ").append(name).append(".");
        } catch (NoSuchMethodException e) {
            "Could not instantiate ".concat(name);
        } catch (InvocationTargetException e) {
            "Could not instantiate ".concat(name);
        }
        return null;
    }

	/**
	 * Builds one rollout entry per element of the rollouts array. Only the first affected
	 * parameter key is used, or "" when the list is empty. A missing rolloutId, variantId or key
	 * array surfaces as RolloutParseException.
	 */
	public RolloutsState parseRolloutsState(ConfigContainer configContainer)
            throws RolloutParseException {
        JSONArray rollouts = configContainer.rollouts;
        long templateVersion = configContainer.templateVersion;

        HashSet rolloutsSet = new HashSet<>();

        try {
            for (int rolloutIndex = 0; rolloutIndex < rollouts.length(); rolloutIndex++) {
                JSONObject rolloutsMetadata = rollouts.getJSONObject(rolloutIndex);
                String rolloutId = rolloutsMetadata.getString("rolloutId");
                JSONArray affectedParameterKeysJson =
                        rolloutsMetadata.getJSONArray("affectedParameterKeys");
                if (affectedParameterKeysJson.length() > 1) {
					String.format(
                            "Rollout has multiple affected parameter keys."
                                    + "Only the first key will be included in RolloutsState. rolloutId: %s,"
                                    + " affectedParameterKeys: %s",
                            rolloutId, affectedParameterKeysJson);
                }
                String affectedParameterKey = affectedParameterKeysJson.optString(0, "");
                String nonActivatedParameterValue = "";
                // The value comes from the activated config (payload) first, then from the default
                // config (target), then "" when neither has the key.
                ConfigContainer activatedConfigs = ((ConfigFetchHandler) payload).loadConfig();
                String activatedParameterValue;
                if (activatedConfigs != null) {
                    try {
                        activatedParameterValue = activatedConfigs.configs.getString(affectedParameterKey);
                    } catch (JSONException e) {
                        activatedParameterValue = null;
                    }
                } else {
                    activatedParameterValue = null;
                }
                if (activatedParameterValue == null) {
                    // The activated value for parameter was not found. Default to value
                    // in the default configs, if it exists.
                    String defaultParameterValue = null;
                    ConfigContainer defaultConfigs = ((ConfigFetchHandler) target).loadConfig();
                    if (defaultConfigs != null) {
                        try {
                            defaultParameterValue = defaultConfigs.configs.getString(affectedParameterKey);
                        } catch (JSONException e) {
                        }
                    }
                    activatedParameterValue =
                            defaultParameterValue != null ? defaultParameterValue : nonActivatedParameterValue;
                }

                RolloutBuilder rolloutBuilder = new RolloutBuilder();
                if (rolloutId == null) {
                    throw new NullPointerException("Null rolloutId");
                }
                rolloutBuilder.rolloutId = rolloutId;
                String variantId = rolloutsMetadata.getString("variantId");
                if (variantId == null) {
                    throw new NullPointerException("Null variantId");
                }
                rolloutBuilder.variantId = variantId;
                if (affectedParameterKey == null) {
                    throw new NullPointerException("Null parameterKey");
                }
                rolloutBuilder.parameterKey = affectedParameterKey;
                rolloutBuilder.parameterValue = activatedParameterValue;
                rolloutBuilder.templateVersion = templateVersion;
                rolloutBuilder.assignedFields |= 1;
                rolloutsSet.add(rolloutBuilder.build());
            }
        } catch (JSONException e) {
            throw new RolloutParseException("Exception parsing rollouts metadata to create RolloutsState.", e);
        }

        return new RolloutsState(rolloutsSet);
    }
	
	@Override
	public void onComplete(Task task)
	{
		if (task.o())
			new BackgroundTask(7, this).execute(null);
	}

}
