package app.media2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

import mp3.music.download.player.music.search.aut.utils.Song;
import mp3.music.download.player.music.search.vid.VideoItem;

/**
 * One creator per Parcelable type: 0 is Song, 2 is VideoItem. (1 and the default served an
 * image-crop ratio and a permission dialog of libraries that are not part of the app.)
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int type;

    public ParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (type) {
            case 0:
                // Read order must match how Song is written: metadata, then two longs.
                MediaMetadataCompat mediaMetadataCompat = (MediaMetadataCompat) parcel.readParcelable(MediaMetadataCompat.class.getClassLoader());
                long l = parcel.readLong();
                long l2 = parcel.readLong();
                return new Song(l, mediaMetadataCompat, l2);
            case 2:
                return new VideoItem(parcel);

        }
        return null;
    }

    @Override
    public final Object[] newArray(int size) {
        switch (type) {
            case 0:
                return new Song[size];
            case 2:
                return new VideoItem[size];

        }
        return new Object[size];
    }
}
