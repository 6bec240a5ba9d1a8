package mp3.music.download.player.music.search.aut.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

import app.media2.ParcelCreator;

/** One library track for the media browser: its id, its metadata and an optional extra value. */
public final class Song implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(0);

    public final long id;
    public final MediaMetadataCompat metadata;
    public final Long extra;

    public Song(long id, MediaMetadataCompat metadata, Long extra) {
        this.id = id;
        this.metadata = metadata;
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Written in the order ParcelCreator 0 reads: metadata, id, extra. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(metadata, flags);
        dest.writeLong(id);
        dest.writeLong(extra == null ? 0 : extra);
    }
}
