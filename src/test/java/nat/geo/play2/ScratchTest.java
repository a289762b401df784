package nat.geo.play2;

import org.junit.Test;

public class ScratchTest extends AppTestBase {
    @Test
    public void explore() {
        signIn("cablenorte", "ana");
        reach(MainActivity.class);
        System.out.println("HISTORY " + driver.history);
        try {
            driver.act("tap Cold Waters");
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        for (int i = 0; i < 8; i++) {
            try { driver.settle(2000); } catch (RuntimeException e) { e.printStackTrace(System.out); }
            driver.screen("t" + i);
        }
    }
}
