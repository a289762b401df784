/*
 * Parcelable record of a video clip's metadata, so it can be passed between Android components
 * through a Parcel. writeToParcel writes every field in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The two sequences must
 * stay in step: a field added to one has to be added to the other at the same position, or every
 * later value lands in the wrong field.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Clip implements Parcelable {
    public int id;
    public String guid;
    public int showId;
    public String showTitle;
    public String title;
    public String label;
    public String description;
    public Channel channel;
    public FICBaseImage thumbnail;
    public String availableDate;
    public String pgRating;
    public double rating;
    public String seasonNumber;
    public int duration;
    public String expireDate;
    public String videoUrl;
    public String url;
    public boolean kids;

    /**
     * Returns an empty string rather than null when no channel is attached, so callers can display
     * the result directly.
     */
    public String getChannelName() {
        return channel != null ? channel.name : "";
    }

    public Clip() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries
     * positions, not field names; the nested Channel and thumbnail objects are loaded with their
     * own class loaders.
     */
    private Clip(Parcel in) {
        id = in.readInt();
        guid = in.readString();
        showId = in.readInt();
        showTitle = in.readString();
        title = in.readString();
        label = in.readString();
        description = in.readString();
        channel = in.readParcelable(Channel.class.getClassLoader());
        thumbnail = in.readParcelable(FICBaseImage.class.getClassLoader());
        availableDate = in.readString();
        pgRating = in.readString();
        rating = in.readDouble();
        seasonNumber = in.readString();
        duration = in.readInt();
        expireDate = in.readString();
        videoUrl = in.readString();
        url = in.readString();
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        kids = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(guid);
        out.writeInt(showId);
        out.writeString(showTitle);
        out.writeString(title);
        out.writeString(label);
        out.writeString(description);
        // writeParcelable also handles a null channel or thumbnail, which reads back as null in
        // the Parcel constructor.
        out.writeParcelable(channel, flags);
        out.writeParcelable(thumbnail, flags);
        out.writeString(availableDate);
        out.writeString(pgRating);
        out.writeDouble(rating);
        out.writeString(seasonNumber);
        out.writeInt(duration);
        out.writeString(expireDate);
        out.writeString(videoUrl);
        out.writeString(url);
        out.writeByte((byte)(kids ? 1 : 0));
    }

    public static final Creator<Clip> CREATOR = new Creator<Clip>() {
        @Override
        public Clip createFromParcel(Parcel in) {
            return new Clip(in);
        }

        @Override
        public Clip[] newArray(int size) {
            return new Clip[size];
        }
    };
}
