/*
 * Pairs an array of audio ids with one position; both are fixed at construction and returned as
 * given.
 */
package mp3.music.download.player.music.search.extras;

public class PairValsForAudioUnderDir {
    private final long[] ids;
    private final int pos;

   public PairValsForAudioUnderDir(long[] id, int position){
        this.ids = id;
       this.pos = position;
   }

    public int getPos() {
        return pos;
    }

    public long [] getids() {
        return ids;
    }
}
