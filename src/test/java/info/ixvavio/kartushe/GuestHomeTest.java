/*
 * Seeds a service request and a job through Api as a customer, then launches Activity_Main with
 * nobody logged in. It checks the three tab labels, that the public service list fills in, that
 * the guest FAB menu and drawer login rows show, and that the job tab lists the seeded job.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.ixvavio.kartushe.Activity.Activity_Main;

@RunWith(RobolectricTestRunner.class)
public class GuestHomeTest {

    @Test
    public void guestHomeShowsTabsLoginEntriesAndPublicLists() throws Exception {
        String customer = Api.user("customer", "09120000001", "کارفرما");
        // An "err" of "not" is taken as a successful post; both rows must exist before launch so
        // the public lists can load them.
        assertEquals("not", Api.request("service", customer, "لوله کشی آشپزخانه").getString("err"));
        assertEquals("not", Api.request("job", customer, "نیاز به منشی").getString("err"));

        final Activity_Main main = AppHost.launch();
        String screen = AppHost.screen(main);
        assertTrue(screen, screen.contains("خدمات") && screen.contains("کالا") && screen.contains("آماده به خدمت"));
        // The list arrives after launch, so waitUntil polls the screen text instead of reading it
        // once.
        assertTrue(AppHost.screen(main), AppHost.waitUntil(() -> AppHost.screen(main).contains("لوله کشی آشپزخانه")));

        // guest: the login FAB menu, not the posting one; the drawer's login rows
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menuTabs).getVisibility());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        screen = AppHost.screen(main);
        assertTrue(screen, screen.contains("ورود / ثبت نام متخصص") && screen.contains("ورود / ثبت نام کارفرما"));
        // LoginList stays hidden even while the drawer shows both login entries.
        assertEquals(View.GONE, main.findViewById(R.id.LoginList).getVisibility());

        main.findViewById(R.id.llTabAmadebKhedmat).performClick();
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(main).contains("نیاز به منشی")));
    }
}
