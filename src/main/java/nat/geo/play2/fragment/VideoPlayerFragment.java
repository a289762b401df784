/*
 * Holds only an empty constructor; it has no fields or behaviour.
 */
package nat.geo.play2.fragment;

public class VideoPlayerFragment {

    public VideoPlayerFragment() {

    }
}
