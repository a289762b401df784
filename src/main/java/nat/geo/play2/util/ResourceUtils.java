package nat.geo.play2.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ResourceUtils {

    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * A fresh id each call, as View.generateViewId gives: never 0 and below the aapt id range
     * (0x00FFFFFF and lower), so it clashes with no resource id.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
