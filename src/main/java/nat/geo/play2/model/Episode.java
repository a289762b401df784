/*
 * Parcelable episode record that carries metadata between components and also answers scheduling
 * questions. Its airing, availability and expiry strings are parsed with the shared default
 * formatter and compared with the current time from TimeUtils. The private Parcel constructor and
 * writeToParcel handle every field in one fixed order, with booleans as single bytes and the
 * isAllowed enum as a Serializable, so the two must change together. getCWSeconds looks up this
 * episode's id in the current profile held by AppManager.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import nat.geo.play2.util.AppConstants;
import nat.geo.play2.util.AppManager;
import nat.geo.play2.util.TimeUtils;

public class Episode implements Parcelable {
    public int id;
    public String guid;
    public int showId;
    public String showTitle;		// show title based on current locale
    public String showEnglishTitle;	// show title based on English locale
    public String title;
    public String subTitle;
    public String label;
    public String description;
    public Channel channel;
    public FICBaseImage thumbnail;
    public String availableDate;
    public String pgRating;
    public double rating;
    public int number;
    public String seasonNumber;
    public int duration;
    public String expireDate;
    public String videoUrl;
    public boolean productPlacement;
    public String url;
    public boolean kids;
    public AppConstants.ShowVerification isAllowed;
    public int previous;
    public int next;
    public boolean isOneOf;
    public String dateAiring;
    public String status;

    public Episode() { }

    /**
     * The field order here must match writeToParcel exactly, since a Parcel stores only positions;
     * for example, swapping title and subTitle on one side would swap their values after a round
     * trip.
     */
    private Episode(Parcel in) {
        id = in.readInt();
        guid = in.readString();
        showId = in.readInt();
        showTitle = in.readString();
        showEnglishTitle = in.readString();
        title = in.readString();
        subTitle = in.readString();
        label = in.readString();
        description = in.readString();
        channel = in.readParcelable(Channel.class.getClassLoader());
        thumbnail = in.readParcelable(FICBaseImage.class.getClassLoader());
        availableDate = in.readString();
        pgRating = in.readString();
        rating = in.readDouble();
        number = in.readInt();
        seasonNumber = in.readString();
        duration = in.readInt();
        expireDate = in.readString();
        videoUrl = in.readString();
        productPlacement = in.readByte() != 0;
        url = in.readString();
        kids = in.readByte() != 0;
        // The enum is stored through Java serialization and cast back here, so its type must stay
        // Serializable.
        isAllowed = (AppConstants.ShowVerification) in.readSerializable();
        previous = in.readInt();
        next = in.readInt();
        isOneOf = in.readByte() != 0;
        dateAiring = in.readString();
        status = in.readString();
    }

    /**
     * Falls back to the current moment when dateAiring is empty or fails to parse. A parse error
     * is only printed, so callers cannot tell a real date from the fallback.
     */
    public Date getAiringDate(){
        Date date = new Date();
        try {
            date = TextUtils.isEmpty(dateAiring) ? date : TimeUtils.getDefaultFormatter().parse(dateAiring);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * Uses the same fallback rule as getAiringDate: an empty or unparseable availableDate yields
     * the current time.
     */
    public Date getAvailableDate() {
        Date date = new Date();
        try {
            date = TextUtils.isEmpty(availableDate) ? date : TimeUtils.getDefaultFormatter().parse(availableDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Uses the same fallback rule for expireDate; an empty value is handled separately by
     * isExpired before this is called.
     */
    public Date getExpireDate() {
        Date date = new Date();
        try {
            date = TextUtils.isEmpty(expireDate) ? date : TimeUtils.getDefaultFormatter().parse(expireDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * An empty availableDate counts as available. Otherwise the episode is available only when the
     * parsed date lies strictly before the current time, so a date equal to now, to the
     * millisecond, gives false.
     */
    public boolean isAvailable() {
        boolean availableNow = true;
        if(!TextUtils.isEmpty(availableDate)) {
            Date availableOn = getAvailableDate();
            Date todayUtc = TimeUtils.getCurrentTime().getTime();

            availableNow = availableOn.before(todayUtc);
        }
        return availableNow;
    }

    /**
     * An empty expireDate means the episode never expires. Otherwise it is expired once the parsed
     * date lies strictly before the current time, so a date exactly equal to now is not yet
     * expired.
     */
    public boolean isExpired(){
        boolean expired = false;
        if(!TextUtils.isEmpty(expireDate)) {
            Date expiresOn = getExpireDate();
            Date todayUtc = TimeUtils.getCurrentTime().getTime();
            expired = expiresOn.before(todayUtc);
        }
        return expired;
    }

    /**
     * Returns 0 when no profile is active; otherwise it returns the profile's stored
     * continue-watching value for this episode's id.
     */
    public int getCWSeconds() {
        return AppManager.getCurrentProfile() == null ? 0 : AppManager.getCurrentProfile().getContinueWatchingCompletedTimestamp(id);
    }

    public String getChannelName() {
        return channel != null ? channel.name : "";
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
        out.writeString(showEnglishTitle);
        out.writeString(title);
        out.writeString(subTitle);
        out.writeString(label);
        out.writeString(description);
        out.writeParcelable(channel, flags);
        out.writeParcelable(thumbnail, flags);
        out.writeString(availableDate);
        out.writeString(pgRating);
        out.writeDouble(rating);
        out.writeInt(number);
        out.writeString(seasonNumber);
        out.writeInt(duration);
        out.writeString(expireDate);
        out.writeString(videoUrl);
        // Booleans are written as a single byte, 1 or 0, matching the readByte() != 0 checks in
        // the Parcel constructor.
        out.writeByte((byte)(productPlacement ? 1 : 0));
        out.writeString(url);
        out.writeByte((byte)(kids ? 1 : 0));
        // Written as a Serializable to match the readSerializable call and cast in the Parcel
        // constructor.
        out.writeSerializable(isAllowed);
        out.writeInt(previous);
        out.writeInt(next);
        out.writeByte((byte)(isOneOf ? 1 : 0));
        out.writeString(dateAiring);
        out.writeString(status);
    }

    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
