/*
 * Immutable pair of a library name and its version string, compared by both fields. The
 * constructor rejects a null version with NullPointerException. equals and hashCode use both
 * fields, so equal pairs hash alike, and toString renders LibraryVersion{libraryName=...,
 * version=...}.
 */
package app.versions;

import audio.AudioFormats;

public final class LibraryVersion
{
	public final String libraryName;
	public final String version;

	public LibraryVersion(String libraryName, String version)
	{
		this.libraryName = libraryName;
		if (version == null)
		{
			throw new NullPointerException("Null version");
		}
		this.version = version;
	}

	@Override
	public final boolean equals(Object obj)
	{
		boolean result = true;
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof LibraryVersion)
		{
			LibraryVersion other = (LibraryVersion) obj;
			String otherName = other.libraryName;
			if (libraryName.equals(otherName) && version.equals(other.version))
			{
				return result;
			}
		}
		return false;
	}

	@Override
	public final int hashCode()
	{
		return ((libraryName.hashCode() ^ 1000003) * 1000003) ^ version.hashCode();
	}

	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
		sb.append(libraryName);
		sb.append(", version=");
		return AudioFormats.concat(sb, version, "}");
	}
}
