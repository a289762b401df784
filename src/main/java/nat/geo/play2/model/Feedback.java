/*
 * Parcels the eight text fields of a feedback form so they can travel in an Intent extra. Every
 * field is a String, and both methods handle the fields in the same order.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The feedback form's fields, handed to FeedbackActivity as the "feedback" extra.
 */
public class Feedback implements Parcelable {
    public String email;
    public String message;
    public String category;
    public String contentShow;
    public String contentSeason;
    public String contentEpisode;
    public String contentReference;
    public String provider;

    public Feedback() { }

    /**
     * Each readString must line up with the writeString at the same position. A new field has to
     * go into the same place in both methods, or the later fields swap values.
     */
    private Feedback(Parcel in) {
        email = in.readString();
        message = in.readString();
        category = in.readString();
        contentShow = in.readString();
        contentSeason = in.readString();
        contentEpisode = in.readString();
        contentReference = in.readString();
        provider = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null field is written as a null string and is read back as null.
        out.writeString(email);
        out.writeString(message);
        out.writeString(category);
        out.writeString(contentShow);
        out.writeString(contentSeason);
        out.writeString(contentEpisode);
        out.writeString(contentReference);
        out.writeString(provider);
    }

    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel in) {
            return new Feedback(in);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };
}
