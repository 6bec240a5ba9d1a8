package mp3.music.download.player.music.search.vid;

import android.os.Parcel;
import android.os.Parcelable;

import app.media2.ParcelCreator;

/**
 * One video of a folder's list: media-store id and path, the title, the formatted duration, the
 * thumbnail URI (the video's content URI, which the image loader turns into a thumbnail) and the
 * date added in seconds (for the "new" badge).
 */
public class VideoItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator(2);

    public long id;
    public String path;
    public String title;
    public String duration;
    public String thumbnailUrl;
    public String uploadTimestamp;

    public VideoItem() {
    }

    public VideoItem(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly: one long, then five strings. Any
        // mismatch shifts every later field.
        id = parcel.readLong();
        path = parcel.readString();
        title = parcel.readString();
        duration = parcel.readString();
        thumbnailUrl = parcel.readString();
        uploadTimestamp = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(duration);
        dest.writeString(thumbnailUrl);
        dest.writeString(uploadTimestamp);
    }
}
