/*
 * Detailed show model that can travel in a Parcel, with genres, related shows, clips and seasons.
 * writeToParcel and the private Parcel constructor must keep the same field order and types, with
 * nested lists rebuilt through each type's CREATOR. getRealEpisodeCount counts episodes from the
 * loaded seasons, separate from the stored count fields.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nat.geo.play2.util.AppConstants;

public class ShowDetails implements Parcelable {

    public int id;
    public String title;
    public String englishTitle;
    public String description;
    public String descriptionShort;
    public FICBaseImage thumbnail;
    public String pgRating;
    public float rating;
    public Channel channel;
    public int year;
    public String url;
    public ArrayList<Genre> genres;
    public FICImage images;
    public AppConstants.ShowVerification isAllowed;
    public int seasonsAvailableCount;
    /**
     * Stored as received; it is not derived from seasons, unlike getRealEpisodeCount.
     */
    public int totalEpisodeCount;
    public int expiringEpisodeCount;
    public ArrayList<Show> related;
    public ArrayList<Clip> clips;
    public ArrayList<Season> seasons;
    public float userRating;

    public ShowDetails() {
        super();
    }

    /**
     * Adds up the episode list sizes across seasons and skips null lists. Seasons with 3, null and
     * 5 episodes give 8, and null seasons give 0.
     */
    public int getRealEpisodeCount() {
        int result = 0;
        if (seasons != null)
            for (Season seas : seasons) {
                if (seas.episodes != null)
                    result += seas.episodes.size();
            }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns "" without a channel, otherwise the channel's name as stored.
     */
    public String getChannelName() {
        String result = "";
        if (this.channel != null)
            result = this.channel.name;
        return result;
    }

    public static final Parcelable.Creator<ShowDetails> CREATOR = new Parcelable.Creator<ShowDetails>() {
        public ShowDetails createFromParcel(Parcel in) {
            return new ShowDetails(in);
        }

        public ShowDetails[] newArray(int size) {
            return new ShowDetails[size];
        }
    };

    /**
     * Field order must mirror ShowDetails(Parcel) exactly. The typed lists genres, related, clips
     * and seasons each need a matching CREATOR on the read side.
     */
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(englishTitle);
        out.writeString(description);
        out.writeString(descriptionShort);
        out.writeParcelable(thumbnail, arg1);
        out.writeString(pgRating);
        out.writeFloat(rating);
        out.writeParcelable(channel, arg1);
        out.writeInt(year);
        out.writeString(url);
        out.writeTypedList(genres);
        out.writeParcelable(images, arg1);
        out.writeSerializable(isAllowed);
        out.writeInt(seasonsAvailableCount);
        out.writeInt(totalEpisodeCount);
        out.writeInt(expiringEpisodeCount);
        out.writeTypedList(related);
        out.writeTypedList(clips);
        out.writeTypedList(seasons);
        out.writeFloat(userRating);
    }

    /**
     * Reached only through CREATOR. Reads must follow writeToParcel's order, ending with
     * userRating.
     */
    private ShowDetails(Parcel in) {
        id = in.readInt();
        title = in.readString();
        englishTitle = in.readString();
        description = in.readString();
        descriptionShort = in.readString();
        thumbnail = in.readParcelable(FICBaseImage.class.getClassLoader());
        pgRating = in.readString();
        rating = in.readFloat();
        channel = in.readParcelable(Channel.class.getClassLoader());
        year = in.readInt();
        url = in.readString();
        genres = in.createTypedArrayList(Genre.CREATOR);
        images = in.readParcelable(FICBaseImage.class.getClassLoader());
        isAllowed = (AppConstants.ShowVerification) in.readSerializable();
        seasonsAvailableCount = in.readInt();
        totalEpisodeCount = in.readInt();
        expiringEpisodeCount = in.readInt();
        related = in.createTypedArrayList(Show.CREATOR);
        clips = in.createTypedArrayList(Clip.CREATOR);
        seasons = in.createTypedArrayList(Season.CREATOR);
        userRating = in.readFloat();
    }
}
