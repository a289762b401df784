package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One season of a show. The poster is either an image (images) or a bare URL (imageUrl).
 */
public class Season implements Parcelable {
    public String number;
    public FICBaseImage images;
    public String imageUrl;
    public ArrayList<Episode> episodes;

    public Season() { }

    /**
     * Reads in the order writeToParcel writes; a null episode list stays null.
     */
    private Season(Parcel in) {
        number = in.readString();
        images = in.readParcelable(FICBaseImage.class.getClassLoader());
        imageUrl = in.readString();
        episodes = in.createTypedArrayList(Episode.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(number);
        out.writeParcelable(images, flags);
        out.writeString(imageUrl);
        out.writeTypedList(episodes);
    }

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
