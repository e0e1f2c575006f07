package info.ixvavio.kartushe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's launcher (run by tools/start.sh, not by mvn test): starts the backend
 * replacement and the app the way Android would, steps through the first-run tour, then prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        info.ixvavio.kartushe.Activity.Activity_Main main = AppHost.start();
        System.out.println("===== first-run tour, stepped through =====\n" + String.join("\n", AppHost.tour(main)));
        System.out.println("===== screen =====\n" + AppHost.screen(main) + "==================");
    }
}
