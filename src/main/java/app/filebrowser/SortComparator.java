package app.filebrowser;

import entity.PlaylistEntity;
import entity.SongEntity;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator chosen by kind; the object types must match the kind or compare throws
 * ClassCastException.
 */
public final class SortComparator implements Comparator {
    public final int kind; // 1 = playlist by sortOrder, 2 = song by sortOrder, 0 = file by name

    public SortComparator(int kind) {
        super();
        this.kind = kind;
    }

    // kind 1: compare playlists by sortOrder
    // kind 2: compare songs by sortOrder
    // kind 0: compare files by name (case-insensitive)
    // default: natural Comparable ordering
    @Override
    public final int compare(Object obj1, Object obj2) {
        switch (this.kind) {
            case 1: {
                PlaylistEntity p1 = (PlaylistEntity) obj1;
                PlaylistEntity p2 = (PlaylistEntity) obj2;
                return Integer.compare(p1.sortOrder, p2.sortOrder);
            }

            case 2: {
                SongEntity s1 = (SongEntity) obj1;
                SongEntity s2 = (SongEntity) obj2;
                return Integer.compare(s1.sortOrder, s2.sortOrder);
            }

            case 0: {
                File f1 = (File) obj1;
                // Lowercases with the default locale; names equal except for case compare as 0.
                return f1.getName().toLowerCase()
                        .compareTo(((File) obj2).getName().toLowerCase());
            }

            default: {
                // Falls back on the objects' own ordering; obj1 must be Comparable.
                Comparable<Object> comparable = (Comparable<Object>) obj1;
                return comparable.compareTo(obj2);
            }
        }
    }
}
