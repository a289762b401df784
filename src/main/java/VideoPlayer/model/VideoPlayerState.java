/*
 * Holds one player's playback and ad state and carries it through Android parcels. The creator
 * rebuilds an instance by reading fields in exactly the order writeToParcel writes them. The reset
 * overloads reuse an instance for a new video while keeping its screen mode, unique id and player
 * type.
 */
package VideoPlayer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import nat.geo.play2.util.ResourceUtils;

public class VideoPlayerState implements android.os.Parcelable {

    /**
     * Starts true, so a new state counts as having no ad pending. Each reset sets it back to false
     * for the new video.
     */
    public boolean adPlayed = true;
    public boolean isFullScreen;
    public int state;
    public int position;
    public String imageUrl;
    public String mpxId;
    public String videoUrl;
    public String subtitleUrl;
    public int adPosition;
    public int uniqueId;
    public int playerType;
    public String packageCode;

    /**
     * The id comes from generateViewId when the object is built. The parcel constructor restores
     * the saved id instead, so a restored state keeps the id it had.
     */
    public VideoPlayerState(int playerType) {
        uniqueId = ResourceUtils.generateViewId();
        this.playerType = playerType;
    }

    /**
     * The read order must match writeToParcel field for field, because swapping any two reads
     * shifts every later value. Booleans come back from ints, where 1 means true.
     */
    private VideoPlayerState(Parcel in) {
        state = in.readInt();
        position = in.readInt();
        imageUrl = in.readString();
        videoUrl = in.readString();
        subtitleUrl = in.readString();
        mpxId = in.readString();
        packageCode = in.readString();
        isFullScreen = in.readInt() == 1;
        adPlayed = in.readInt() == 1;
        adPosition = in.readInt();
        uniqueId = in.readInt();
        playerType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Clears ad progress, both stream URLs and the position for a new video. It leaves state,
     * isFullScreen, uniqueId and playerType unchanged.
     */
    public void reset(String mpxId, String imageUrl, String packageCode) {
        adPlayed = false;
        adPosition = 0;
        videoUrl = null;
        subtitleUrl = null;
        position = 0;
        this.imageUrl = imageUrl;
        this.mpxId = mpxId;
        this.packageCode = packageCode;
    }

    /**
     * Delegates to the three-argument reset, which zeroes position, and then applies the given
     * start position.
     */
    public void reset(String mpxId, String imageUrl, int position, String packageCode) {
        reset(mpxId, imageUrl, packageCode);
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(state);
        out.writeInt(position);
        out.writeString(imageUrl);
        out.writeString(videoUrl);
        out.writeString(subtitleUrl);
        out.writeString(mpxId);
        out.writeString(packageCode);
        out.writeInt(isFullScreen ? 1 : 0);
        out.writeInt(adPlayed ? 1 : 0);
        out.writeInt(adPosition);
        out.writeInt(uniqueId);
        out.writeInt(playerType);
    }

    @Override
    public String toString() {

        // Logs the fields at error level as a side effect; the returned text is the default Object
        // string.
        Log.e("player state", "state " + state + " position " + position + " mpxId " + mpxId + " isFullScreen " + isFullScreen + " uniqueId " + uniqueId + " videoUrl " + videoUrl + " package " + packageCode);
        return super.toString();
    }

    public static final Parcelable.Creator<VideoPlayerState> CREATOR
            = new Parcelable.Creator<VideoPlayerState>() {
        public VideoPlayerState createFromParcel(Parcel in) {
            return new VideoPlayerState(in);
        }

        public VideoPlayerState[] newArray(int size) {
            return new VideoPlayerState[size];
        }
    };
}
