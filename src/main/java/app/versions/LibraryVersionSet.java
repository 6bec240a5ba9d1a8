/*
 * Flattens a set of LibraryVersion pairs into one summary string at construction and keeps the
 * given CastSessionListener as it is.
 */
package app.versions;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionSet
{
	public final String summary;
	public final CastSessionListener info;

	public LibraryVersionSet(Set<LibraryVersion> libraries, CastSessionListener extraVersionInfo)
	{
		this.summary = buildSummary(libraries);
		this.info = extraVersionInfo;
	}

	/**
	 * Joins name/version pairs with single spaces in the set's iteration order: entries a 1 and b
	 * 2 give "a/1 b/2", and an empty set gives an empty string.
	 */
	public static String buildSummary(Set<LibraryVersion> libraries)
	{
		StringBuilder sb = new StringBuilder();
		Iterator<LibraryVersion> it = libraries.iterator();
		while (it.hasNext())
		{
			LibraryVersion library = it.next();
			sb.append(library.libraryName);
			sb.append('/');
			sb.append(library.version);
			if (it.hasNext())
			{
				sb.append(' ');
			}
		}
		return sb.toString();
	}
}
