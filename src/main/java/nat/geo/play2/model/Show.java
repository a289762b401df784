/*
 * Show model that can travel in a Parcel. writeToParcel writes the fields in a fixed order and the
 * private Parcel constructor reads them back in the same order through CREATOR. Nested thumbnail,
 * channel and images are written as Parcelables, isAllowed as Serializable, and episodes as a
 * typed list.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nat.geo.play2.util.AppConstants;

public class Show implements Parcelable {

    public int id;
    public String title;
    public String englishTitle;
    public String subTitle;
    public String label;
    public String description;
    public String descriptionShort;
    public FICBaseImage thumbnail;
    public String availableDate;
    public String pgRating;
    public int numberOfSeasons;
    public float rating;
    public String url;
    public Channel channel;
    public int year;
    public int views;
    public FICImage images;
    public String section;
    public String legend;
    public String publishedDate;
    public AppConstants.ShowVerification isAllowed;
    public ArrayList<Episode> episodes;

    public Show() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns "" when there is no channel; otherwise it returns the channel's name as stored.
     */
    public String getChannelName() {
        String result = "";
        if (this.channel != null)
            result = this.channel.name;
        return result;
    }

    public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        public Show[] newArray(int size) {
            return new Show[size];
        }
    };

    /**
     * The write order here must match the read order in Show(Parcel) exactly, with the same type
     * per position. A field added, dropped or moved on one side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(englishTitle);
        out.writeString(subTitle);
        out.writeString(label);
        out.writeString(description);
        out.writeString(descriptionShort);
        out.writeParcelable(thumbnail, arg1);
        out.writeString(availableDate);
        out.writeString(pgRating);
        out.writeInt(numberOfSeasons);
        out.writeFloat(rating);
        out.writeString(url);
        out.writeParcelable(channel, arg1);
        out.writeInt(year);
        out.writeInt(views);
        out.writeParcelable(images, arg1);
        out.writeString(section);
        out.writeString(legend);
        out.writeString(publishedDate);
        out.writeSerializable(isAllowed);
        // A null list is written as a -1 count, and createTypedArrayList reads it back as null, so
        // null survives the round trip.
        out.writeTypedList(episodes);
    }

    /**
     * Reached only through CREATOR. Each read consumes the next value written by writeToParcel.
     */
    private Show(Parcel in) {
        id = in.readInt();
        title = in.readString();
        englishTitle = in.readString();
        subTitle = in.readString();
        label = in.readString();
        description = in.readString();
        descriptionShort = in.readString();
        thumbnail = in.readParcelable(FICBaseImage.class.getClassLoader());
        availableDate = in.readString();
        pgRating = in.readString();
        numberOfSeasons = in.readInt();
        rating = in.readFloat();
        url = in.readString();
        channel = in.readParcelable(Channel.class.getClassLoader());
        year = in.readInt();
        views = in.readInt();
        images = in.readParcelable(FICBaseImage.class.getClassLoader());
        section = in.readString();
        legend = in.readString();
        publishedDate = in.readString();
        isAllowed = (AppConstants.ShowVerification) in.readSerializable();
        episodes = in.createTypedArrayList(Episode.CREATOR);
    }
}
