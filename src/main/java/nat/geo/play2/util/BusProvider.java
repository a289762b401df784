package nat.geo.play2.util;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. It enforces the main thread, where every post happens.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() { }

    public static Bus getInstance() {
        return BUS;
    }
}
