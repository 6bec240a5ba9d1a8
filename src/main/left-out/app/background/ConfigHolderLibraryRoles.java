/*
 * Bundles several unrelated roles in one class, each reading the untyped target and payload slots
 * in its own way. The installation methods treat target as an InstallationContext and payload as
 * the cached File. The queue methods keep a TaskNode list with payload as head and target as tail,
 * guarded by this object's monitor. The backend methods treat payload as a Context and target as a
 * lazily built map. parseRolloutsState treats both slots as ConfigFetchHandlers, and get picks its
 * branch by kind. An instance must be built for one role and used only through that role's
 * methods, since every other method's casts would throw ClassCastException.
 */
package app.background;

// Moved aside from ConfigHolder (this file stays out of the build): ConfigHolder's library roles,
// copied library internals that only other library copies reach: Firebase Installations (file,
// fid lock), Remote Config rollouts, the EventBus pending-post queue, a Dagger provider,
// datatransport backend discovery, and image-target stubs. The constructors are ConfigHolder's.
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import app.buffer.BufferBuilder;
import app.bus.LaunchResultHandler;
import app.bus.TaskNode;
import app.config.ConfigContainer;
import app.config.ConfigFetchHandler;
import app.core.ArrayUtils;
import app.di.DoubleCheckProvider;
import app.di.InstanceFactory;
import app.di.Provider;
import app.loader.ResultCallback;
import app.dispatch.ActionDispatcher;
import app.eventstore.EventStore;
import app.eventstore.SchemaHelper;
import app.eventstore.StoreConfig;
import app.factory.DependencyProvider;
import app.image.ImageSource;
import app.installation.InstallationData;
import app.lazy.InstanceProvider;
import app.remote.RolloutParseException;
import app.rollout.RolloutBuilder;
import app.rollout.RolloutsState;
import app.source.ConfigSource;
import app.transport.BackendContext;
import app.transport.BackendRegistry;
import app.util2.InstallationContext;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ConfigHolderLibraryRoles
		implements Provider, ResultCallback
{
	/**
	 * Fixed at construction. The constructors shown set 18 or 9, and get tests only for 5.
	 */
	public final int kind;
	/**
	 * What target and payload hold depends on the role. Each method below states what it expects
	 * in them.
	 */
	public Object target;
	public Object payload;

	/**
	 * Accepts every drawable as handled without keeping it. onBitmapLoaded below does the same for
	 * bitmaps.
	 */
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
					 // prepare runs before the InstallationContext's context and app id are read,
					 // and only on the first build of the path.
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
					// In this branch payload must be a LaunchResultHandler supplying the
					// SchemaHelper, and target the ActionDispatcher. A new EventStore is built on
					// every call.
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
					// Here payload must be an InstanceFactory holding the Context, and target a
					// DependencyProvider that supplies the BackendContext. A new registry is built
					// on each call.
					Context context = (Context) ((InstanceFactory) payload).instance;
					Object backendContext = ((DependencyProvider) target).get();
					return new BackendRegistry(context, (BackendContext) backendContext);
				}
		}
	}

	@Override
	public int getHeight()
	{
		// target must be an ImageSource. getHeight and getWidth read its fields on every call, so
		// they follow later changes to it.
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
	        // Mode "rw" creates generatefid.lock on first use, so the lock works without any setup
	        // step.
	        channel = new RandomAccessFile(lockFile, "rw").getChannel();
	        fileLock = channel.lock(); // 获取锁
	        // The channel must stay open for as long as the lock is held, so both go into the
	        // returned holder instead of being closed here.
	        return new ConfigHolder(channel, fileLock, 7, false); // 返回锁信息
	    } catch (IOException | Error | OverlappingFileLockException e) {
	        // 捕获异常

	        // 释放文件锁
	        if (fileLock != null) {
	            try {
	                // fileLock is non-null here only when lock() succeeded and building the holder
	                // threw afterwards, so the lock is freed before its channel is closed.
	                fileLock.release();
	            } catch (IOException i) {
	                // nothing we can do here!
	            }
	        }

	        // 关闭文件通道
	        if (channel != null) {
	            try {
	                // Closing the channel also closes the RandomAccessFile it came from, so a
	                // failed lock() leaves no open descriptor.
	                channel.close();
	            } catch (IOException i) {
	                // nothing we can do here!
	            }
	        }
	    }

	    return null; // 获取锁失败返回null
	}

	/**
	 * Reads the whole file in 16 KB chunks. A missing, unreadable or malformed file yields an
	 * empty object, so every field falls back to its default: null strings, zero times and Status
	 * code 0.
	 */
	public InstallationData readInstallation() {

	    JSONObject obj;
        // The bytes are decoded with the platform default charset. On Android that is UTF-8, which
        // matches the encoding writeInstallation uses.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[16384];
		try (FileInputStream fis = new FileInputStream(getInstallationFile())) {
            int size;

            // read returns -1 at end of file, which ends the loop. Any count of zero or more is
            // appended as it stands.
            while ((size = fis.read(bytes, 0, 16384)) >= 0) {
                buffer.write(bytes, 0, size);
			}

            obj = new JSONObject(buffer.toString());
		} catch (IOException | JSONException e1) {
			obj = new JSONObject();
		}

        // if the file doesn't exist or there is an error reading it, return a default object.

        String fid = obj.optString("Fid", null);
		// A file without Status reads as code 0 and therefore selects the first entry of the table
		// below.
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

        // expiresIn is passed before the creation time here, the reverse of the order in which the
        // two were read above.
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

            // Keys must match the ones readInstallation reads. JSONObject.put with a null value
            // removes the key, so a null field is left out of the file and optString later reads
            // it back as null.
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

            // The stream is closed before the rename so that every byte is written when the new
            // file takes the final name.
            FileOutputStream fos = new FileOutputStream(tmpfile);
			fos.write(obj.toString().getBytes("UTF-8"));
            fos.close();



            // A failed rename is turned into an IOException and swallowed by the catch below, so
            // the caller cannot tell whether the write happened.
            if (!tmpfile.renameTo( getInstallationFile())) {
                throw new IOException(
                        "unable to rename the tmpfile to "
                                + "PersistedInstallation");
            }
		} catch (JSONException | IOException exception) {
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
			// The appended node's own next is not cleared, so it must arrive with next null, or
			// the nodes after it join the queue too.
			ft.next = node;
			target = node;
		} else if ((TaskNode)payload != null) {
			throw new IllegalStateException("Head present, but no tail");
		} else {
			// Empty queue: the one node is both head and tail, which is what dequeue relies on to
			// clear the tail when it removes it.
			target = payload = node;
		}
		// Wakes any thread waiting in take().
		notifyAll();
	}

	/**
	 * Role of kind 18: target starts as a synchronized map, so it can be shared across threads,
	 * and payload holds the ConfigSource.
	 */
	public ConfigHolderLibraryRoles(ConfigSource source) {
		this.kind = 18;
		target = Collections.synchronizedMap(new HashMap<>());
		payload = source;
		}

	/**
	 * Installation role: payload stays null until getInstallationFile builds and caches the path.
	 */
	public ConfigHolderLibraryRoles(InstallationContext installation) {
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

		// Example: with nodes A then B, the first call returns A and leaves B as head. The second
		// returns B, finds its next null and clears the tail as well. The returned node keeps its
		// next link.
		if (h != null && (payload = h.next) == null) {
			target = null;
		}
		return h;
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
		// wait releases this monitor, which lets enqueue run. dequeue then reads the head again
		// while holding the lock.
		return dequeue();
	}

	/**
	 * Counterpart to acquireFidLock: the lock is released before its channel is closed.
	 */
	public void releaseLock() {
	    // target must be the FileLock and payload its FileChannel, the same pair acquireFidLock
	    // stores in its holder.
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
        // metadata stays null when there is no PackageManager, the discovery service is not
        // declared, or it carries no meta-data. All three cases give the empty map below.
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
            // Values that are not strings, and keys without the "backend:" prefix, are skipped.
            if (raw instanceof String && key.startsWith("backend:")) {
                String backendName = key.substring("backend:".length());
                // Limit -1 keeps trailing empty pieces, so "a.B," yields an empty last name, which
                // the isEmpty check below drops.
                String[] factoryClassNames = ((String) raw).split(",", -1);
                for (String factoryClassName : factoryClassNames) {
                    factoryClassName = factoryClassName.trim();
                    if (!factoryClassName.isEmpty()) {
                        // A class name listed under two backends keeps whichever key is visited
                        // last. The keySet iteration order is not defined.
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
            // payload must be a Context whenever the map has not been built yet.
            target = getServiceInfo((Context)payload);
        }
        // The argument is looked up among the map's keys, and the mapped value is the name that
        // Class.forName loads.
        String name = (String) ((Map) target).get(backendName);
        if (name == null) {
            return null;
        }
        // A missing class or a failed constructor call returns null instead of throwing.
        try {
            Class<?> clazz = Class.forName(name);
            // The class needs a no-argument constructor, since its absence ends in the
            // NoSuchMethodException branch. asSubclass throws ClassCastException for a class that
            // is not a CctBackendFactory, and no branch below catches that.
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
        // A null rollouts array throws NullPointerException at length() and never becomes a
        // RolloutParseException.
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
                // Example: with keys ["a","b"] only "a" is used. With [] the key is "", and "" is
                // then looked up in both configs.
                String affectedParameterKey = affectedParameterKeysJson.optString(0, "");
                String nonActivatedParameterValue = "";
                // The value comes from the activated config (payload) first, then from the default
                // config (target), then "" when neither has the key.
                ConfigContainer activatedConfigs = ((ConfigFetchHandler) payload).loadConfig();
                String activatedParameterValue;
                if (activatedConfigs != null) {
                    try {
                        // getString throws for an absent key. The catch treats that the same as
                        // having no activated config. Example: activated lacks "x" and the
                        // defaults have "x"="1", so the value is "1"; if neither has "x", the
                        // value is "".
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
            // Any JSONException aborts the whole parse, for example a rollout without variantId.
            // No partial RolloutsState is returned.
            throw new RolloutParseException("Exception parsing rollouts metadata to create RolloutsState.", e);
        }

        return new RolloutsState(rolloutsSet);
    }
}
