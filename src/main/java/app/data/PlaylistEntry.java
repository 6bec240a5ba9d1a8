/*
 * Immutable holder of an id, a name and a track number; the constructor takes the track number
 * first.
 */
package app.data;

public final class PlaylistEntry {
   public final int id;
   public final String name;
   public final int trackNo;

   public PlaylistEntry(int trackNo, int pId, String pName) {
      this.id = pId;
      this.name = pName;
      this.trackNo = trackNo;
   }
}
