/*
 * Parcelable bundle of three FICBaseImage variants (promo, slider and poster) that can be passed
 * between components through a Parcel.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

// Images are in the form of these specific image sizes

public class FICImage implements Parcelable {
    public FICBaseImage promo_default;
    public FICBaseImage slider_default;
    public FICBaseImage poster_default;

    public FICImage() { }

    /**
     * Reads the three images in the same promo, slider, poster order that writeToParcel writes
     * them. Each read uses the FICBaseImage class loader so the nested Parcelable can be created.
     */
    private FICImage(Parcel in) {
        promo_default = in.readParcelable(FICBaseImage.class.getClassLoader());
        slider_default = in.readParcelable(FICBaseImage.class.getClassLoader());
        poster_default = in.readParcelable(FICBaseImage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable records a marker for a null image, so any of the three that is unset
        // reads back as null rather than breaking the sequence.
        out.writeParcelable(promo_default, flags);
        out.writeParcelable(slider_default, flags);
        out.writeParcelable(poster_default, flags);
    }

    public static final Creator<FICImage> CREATOR = new Creator<FICImage>() {
        @Override
        public FICImage createFromParcel(Parcel in) {
            return new FICImage(in);
        }

        @Override
        public FICImage[] newArray(int size) {
            return new FICImage[size];
        }
    };
}
