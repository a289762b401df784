/*
 * Parcelable holder of a country code, a type string and an integer id. writeToParcel and the
 * private Parcel constructor, reached through CREATOR, must keep the same string, string, int
 * order.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeepLink implements Parcelable {
    public String countryCode;
    public String type;
    public int id;

    public DeepLink(){

    }

    /**
     * Mirror of writeToParcel; reading in any other order would shift each value into the wrong
     * field.
     */
    private DeepLink(Parcel in) {
        this.countryCode = in.readString();
        this.type = in.readString();
        this.id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.countryCode);
        dest.writeString(this.type);
        dest.writeInt(this.id);
    }

    public static final Creator<DeepLink> CREATOR = new Creator<DeepLink>() {
        @Override
        public DeepLink createFromParcel(Parcel in) {
            return new DeepLink(in);
        }

        @Override
        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}
