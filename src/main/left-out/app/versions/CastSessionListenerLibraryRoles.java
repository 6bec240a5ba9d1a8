package app.versions;

// Moved aside from CastSessionListener (this file stays out of the build): its library roles, copied
// internals that only other library copies reach: NanoHTTPD's temp-file manager (kind 1 + deleteFiles)
// and a running-set snapshot, a byte source (getData), UIL's network-denied image downloader
// (getStream) and Gson's EnumSet constructor (construct). They rest on renamed library types.
import app.common.WebServer;
import app.data.ByteSource;
import app.image.ImageTarget;
import app.image.UriScheme;
import app.image.download.BaseImageLoader;
import app.json.TypeResolutionException;
import app.reflect.ObjectFactory;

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

public final class CastSessionListenerLibraryRoles implements ByteSource, ImageTarget, ObjectFactory
{
	/**
	 * Holds a different object for each role: the list or set the constructor makes, or a byte
	 * array, image loader or Type put here afterwards. Each method casts it to the type its role
	 * needs, so calling a method of another role throws ClassCastException.
	 */
	public Object target;

	/**
	 * Kind 1 ensures the system temp directory exists and prepares an ArrayList for deleteFiles.
	 * Every other kind prepares a HashSet for getSnapshot.
	 */
	public CastSessionListenerLibraryRoles(int kind)
	{
		// Any kind but 1, including 0 and negative values, takes the default branch.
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


	@Override
	public byte[] getData()
	{
		// The constructor never stores a byte array, so this cast only succeeds once target has
		// been replaced by one.
		return (byte[]) this.target;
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
	public Object construct()
	{
		// Target must be a Type such as EnumSet<Color>, whose first argument gives the enum class.
		// A raw type, a wildcard or a type variable throws TypeResolutionException.
		Type assumedType = (Type) this.target;
		if (assumedType instanceof ParameterizedType)
		{
			// EnumSet has exactly one type argument, so index 0 is the only one to read.
			Type arg = ((ParameterizedType) assumedType).getActualTypeArguments()[0];
			if (arg instanceof Class)
			{
				return EnumSet.noneOf((Class) arg);
			}
			throw new TypeResolutionException("Invalid EnumSet type: " + assumedType.toString());
		}
		throw new TypeResolutionException("Invalid EnumSet type: " + assumedType.toString());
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
