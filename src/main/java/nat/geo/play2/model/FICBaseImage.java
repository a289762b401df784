/*
 * Carries an image URL with its width and height, and flattens them into a Parcel so the image can
 * be nested in other parcelled models such as Channel.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the content service: its URL and size.
 */
public class FICBaseImage implements Parcelable {
    public String url;
    public int width;
    public int height;

    public FICBaseImage() { }

    public FICBaseImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads url, width and height in the same order writeToParcel writes them; reordering either
     * side shifts every later value.
     */
    private FICBaseImage(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeInt(width);
        out.writeInt(height);
    }

    public static final Creator<FICBaseImage> CREATOR = new Creator<FICBaseImage>() {
        @Override
        public FICBaseImage createFromParcel(Parcel in) {
            return new FICBaseImage(in);
        }

        @Override
        public FICBaseImage[] newArray(int size) {
            return new FICBaseImage[size];
        }
    };
}
