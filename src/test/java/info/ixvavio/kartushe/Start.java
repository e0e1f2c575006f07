package info.ixvavio.kartushe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's launcher (run by tools/start.sh, not by mvn test): starts the backend
 * replacement and the app the way Android would, then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("===== screen =====\n" + AppHost.screen(AppHost.launch()) + "==================");
    }
}
