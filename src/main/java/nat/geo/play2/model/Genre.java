/*
 * Genre record (id, name, code) that can be carried in a Parcel between screens; writeToParcel and
 * the private Parcel constructor must use the same field order.
 */
package nat.geo.play2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Genre implements Parcelable {
    public int id;
    public String name;
    public String code;

    public Genre() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing the order on
     * one side alone scrambles the values.
     */
    private Genre(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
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
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
