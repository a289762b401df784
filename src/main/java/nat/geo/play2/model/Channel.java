/*
 * Holds one catalogue channel and lets it be passed between components as a Parcelable. A Parcel
 * stores no field names, so writeToParcel and the private Parcel constructor must list the fields
 * in the same order and with the same types. CREATOR is what the framework calls to rebuild
 * instances.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV channel of the catalogue; packageCode is the provider package that grants it.
 */
public class Channel implements Parcelable {
    public int id;
    public String name;
    public String code;
    public String packageCode;
    public String colour;
    public String sortType;
    public String bugURL;
    public FICBaseImage logo;

    public Channel() { }

    /**
     * Reads in the order writeToParcel writes.
     */
    private Channel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        packageCode = in.readString();
        colour = in.readString();
        sortType = in.readString();
        bugURL = in.readString();
        // The logo is read with FICBaseImage's class loader so that its CREATOR can be found; a
        // null logo written by writeParcelable comes back as null.
        logo = in.readParcelable(FICBaseImage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(code);
        out.writeString(packageCode);
        out.writeString(colour);
        out.writeString(sortType);
        out.writeString(bugURL);
        out.writeParcelable(logo, flags);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
