/*
 * Drives Activity_Main under Robolectric against data seeded through Api. It covers guest and
 * customer browsing, paging, pull-to-refresh, first-start tours, the update prompt, the account
 * check, the support dialog, drawer navigation and search. The static helpers are shared with
 * MessagesTest: loggedIn fakes a verified login, nextIntent pops started activities, field reaches
 * private framework listeners, and shows polls the rendered text. Tests that check a started
 * activity first drain the queue with nextIntent, so the intent they read belongs to their click.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

import info.ixvavio.kartushe.Activity.Activity_Details;
import info.ixvavio.kartushe.Activity.Activity_Main;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;
import info.ixvavio.kartushe.Models.MainNewModal;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The user is stored as Activity_Code stores it after a right code. */
    static void loggedIn(String seckey, String role) {
        // addUser and setLogin together make the state the home screen reads as logged in; the
        // role is "1" for a customer and "2" for a service man throughout these tests.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(seckey, role);
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    }

    static Intent nextIntent() {
        // Each call removes the intent it returns from Robolectric's queue and returns null when
        // none is left, so a bare call drops an earlier start.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Object field(Object o, Class<?> cls, String name) throws Exception {
        // The field is looked up on cls, not on o's runtime class, because the listeners sit on
        // framework superclasses such as SwipeRefreshLayout and AbsListView; an absent name throws
        // NoSuchFieldException.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean shows(Activity_Main main, String text) throws Exception {
        // Polls rather than reading once, since the lists fill in after their network replies.
        return AppHost.waitUntil(() -> AppHost.screen(main).contains(text));
    }

    @Test
    public void guestBrowsesEveryListAndOpensADetail() throws Exception {
        String c = Api.user("customer", "09122220001", "کارفرما");
        String sm = Api.user("serviceman", "09122220002", "متخصص");
        // For service and goods alike, one request stays untouched and one has its bid accepted
        // with command "1", giving a row for the new list and one for the in-process list.
        for (String kind : new String[]{"service", "goods"}) {
            Api.request(kind, c, kind + " تازه");
            Api.request(kind, c, kind + " در کار");
            String id = Api.id(kind, c, kind + " در کار");
            Api.command(kind, "panel-customer-command", c, id, Api.bid(kind, sm, id, "انجام می دهم"), "1");
        }
        // A service request taken to the end: bid, customer accepts, service man confirms, then
        // the customer posts the done command with four ratings of 5, so it belongs in the
        // completed list.
        Api.request("service", c, "service تمام");
        String id = Api.id("service", c, "service تمام");
        String bid = Api.bid("service", sm, id, "انجام می دهم");
        Api.command("service", "panel-customer-command", c, id, bid, "1");
        Api.command("service", "panel-serviceman-command", sm, id, bid, "1");
        Api.post(Api.url("service", "panel-customer-K-done"), "user_seckey", c, "service_id", id, "command", "1", "rate1", "5", "rate2", "5", "rate3", "5", "rate4", "5");
        // A job only needs one fresh request, since the job tab is checked just for its new list.
        Api.request("job", c, "job تازه");

        Activity_Main main = AppHost.launch();
        assertTrue(shows(main, "service تازه"));
        // Either bid count is accepted on the row.
        assertTrue(AppHost.screen(main).contains("1 پیشنهاد") || AppHost.screen(main).contains("0 پیشنهاد"));
        main.findViewById(R.id.llMainInProcess).performClick();
        assertTrue(shows(main, "service در کار"));
        main.findViewById(R.id.llMainCompleted).performClick();
        assertTrue(shows(main, "service تمام"));
        main.findViewById(R.id.llTabKala).performClick();
        assertTrue(shows(main, "goods تازه"));
        main.findViewById(R.id.llMainInProcess2).performClick();
        assertTrue(shows(main, "goods در کار"));
        main.findViewById(R.id.llTabAmadebKhedmat).performClick();
        assertTrue(shows(main, "job تازه"));

        main.findViewById(R.id.llTabKhadamat).performClick();
        ListView lvNew = main.findViewById(R.id.lvNew);
        assertTrue(shows(main, "service تازه"));
        // getView builds the first row fresh; clicking its item layout must start Activity_Details
        // with the request id as the "id" extra.
        lvNew.getAdapter().getView(0, null, lvNew).findViewById(R.id.llMainListItem).performClick();
        Intent details = nextIntent();
        assertEquals(Activity_Details.class.getName(), details.getComponent().getClassName());
        assertEquals(Api.id("service", c, "service تازه"), details.getStringExtra("id"));
        // back from the details, the home hears a broadcast once
        AppHost.show(Activity_Details.class, details).finish();
        AppHost.settle();
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("registrationComplete"));
        int subscribes = 0;
        // Counts started services whose "topic" extra is "global"; exactly one means the broadcast
        // led to a single subscription.
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("global".equals(started.getStringExtra("topic"))) subscribes++;
        }
        assertEquals(1, subscribes);
        // refused storage closes the app
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartsShowTheirTourOnce() throws Exception {
        // The first guest start shows the FAB menu opened and a five-step tour: two titles from
        // string resources, then the three public list headers in order.
        Activity_Main guest = AppHost.start();
        assertTrue(((FloatingActionMenu) guest.findViewById(R.id.menu)).isOpened());
        assertEquals(java.util.Arrays.asList(guest.getString(R.string.title1), guest.getString(R.string.title2),
                "کارتابل عمومی وضعیت پروژه های در جریان (جدید)", "کارتابل عمومی وضعیت پروژه های در جریان (درحال اجرا)",
                "کارتابل عمومی وضعیت پروژه های در جریان (اتمام یافته)"), AppHost.tour(guest));
        // A second guest start returns an empty tour list.
        assertTrue(AppHost.tour(AppHost.start()).isEmpty());

        // Logging in as a service man gives a separate three-step tour for the private lists,
        // which likewise comes only on its first start.
        loggedIn(Api.user("serviceman", "09122220010", "راهنما"), "2");
        assertEquals(java.util.Arrays.asList("کارتابل اختصاصی پروژه ها (جدید)", "کارتابل اختصاصی پروژه ها (درحال اجرا)",
                "کارتابل اختصاصی پروژه ها (اتمام یافته)"), AppHost.tour(AppHost.start()));
        assertTrue(AppHost.tour(AppHost.start()).isEmpty());
    }

    @Test
    public void customerSeesOnlyTheirOwnRequests() throws Exception {
        String mine = Api.user("customer", "09122220003", "من");
        String other = Api.user("customer", "09122220004", "دیگری");
        // Each customer posts one request of every kind, so every list has a row the logged-in
        // customer must not see.
        for (String kind : new String[]{"service", "goods", "job"}) {
            Api.request(kind, mine, kind + " خودم");
            Api.request(kind, other, kind + " دیگری");
        }
        loggedIn(mine, "1");
        Activity_Main main = AppHost.launch();
        assertTrue(shows(main, "service خودم"));
        assertFalse(AppHost.screen(main).contains("service دیگری"));
        main.findViewById(R.id.llTabKala).performClick();
        assertTrue(shows(main, "goods خودم"));
        assertFalse(AppHost.screen(main).contains("goods دیگری"));
        main.findViewById(R.id.llTabAmadebKhedmat).performClick();
        assertTrue(shows(main, "job خودم"));
        assertFalse(AppHost.screen(main).contains("job دیگری"));

        // the completed header, pull-to-refresh and scrolling keep to the customer's own rows
        main.findViewById(R.id.llTabKhadamat).performClick();
        // Switching to the completed list first checks that refresh and paging below still reload
        // only the customer's own new lists.
        main.findViewById(R.id.llMainCompleted).performClick();
        AppHost.settle();
        // Each pair is a refresh layout and its list for the service, goods and job tabs.
        int[][] lists = {{R.id.sr_New, R.id.lvNew}, {R.id.sr_KalaNew, R.id.lvKalaNew}, {R.id.sr_JobNew, R.id.lvJobNew}};
        for (int[] l : lists) {
            ((SwipeRefreshLayout.OnRefreshListener) field(main.findViewById(l[0]), SwipeRefreshLayout.class, "mListener")).onRefresh();
            AppHost.settle();
            ListView lv = main.findViewById(l[1]);
            int n = lv.getAdapter().getCount();
            ((AbsListView.OnScrollListener) field(lv, AbsListView.class, "mOnScrollListener")).onScroll(lv, 0, n, n);
            AppHost.settle();
        }
        // Each shared new-list in MyApplication must still hold exactly one row ending in the
        // customer's marker, so neither refresh nor paging brought in the other customer's row.
        for (java.util.List<MainNewModal> rows : java.util.Arrays.asList(MyApplication.itemNew, MyApplication.itemKalaNew, MyApplication.itemJobNew)) {
            assertEquals(1, rows.size());
            assertTrue(rows.get(0).title.endsWith("خودم"));
        }
    }

    @Test
    public void scrollingLoadsTheNextPageUntilNoneIsLeft() throws Exception {
        String c = Api.user("customer", "09122220005", "صفحه");
        // Twelve jobs are more than the first page shows: number 12 appears at once and number 1
        // does not.
        for (int i = 1; i <= 12; i++) Api.request("job", c, "آگهی شماره " + i);
        Activity_Main main = AppHost.launch();
        main.findViewById(R.id.llTabAmadebKhedmat).performClick();
        ListView lv = main.findViewById(R.id.lvJobNew);
        assertTrue(shows(main, "آگهی شماره 12"));
        // The trailing newline keeps "1" from matching inside 10, 11 or 12.
        assertFalse(AppHost.screen(main).contains("آگهی شماره 1\n"));
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field(lv, AbsListView.class, "mOnScrollListener");
        // A footer view stands for a page still to come; the loop scrolls to the end until the
        // footer is removed, capped at ten rounds so a footer that never goes cannot hang the
        // test.
        for (int i = 0; i < 10 && lv.getFooterViewsCount() > 0; i++) {
            int n = lv.getAdapter().getCount();
            scroll.onScroll(lv, 0, n, n);
            AppHost.settle();
        }
        // Number 1 may end its line or be followed by " |", and both forms still rule out 10 to
        // 12.
        assertTrue(AppHost.screen(main).contains("آگهی شماره 1\n") || AppHost.screen(main).contains("آگهی شماره 1 |"));
        assertEquals("no more rows ends the paging", 0, lv.getFooterViewsCount());
    }

    @Test
    public void pullToRefreshReloadsTheLists() throws Exception {
        String c = Api.user("customer", "09122220006", "تازه");
        Activity_Main main = AppHost.launch();
        // Posted after launch, so the row is absent until the refresh listener reloads the list.
        Api.request("service", c, "پس از باز شدن");
        assertFalse(AppHost.screen(main).contains("پس از باز شدن"));
        SwipeRefreshLayout sr = main.findViewById(R.id.sr_New);
        ((SwipeRefreshLayout.OnRefreshListener) field(sr, SwipeRefreshLayout.class, "mListener")).onRefresh();
        assertTrue(shows(main, "پس از باز شدن"));
    }

    @Test
    public void newerVersionOnTheServerOpensTheUpdatePrompt() throws Exception {
        // parts compare as numbers: a third part is newer
        AppHost.backend().data.put("version", "1.0.1");
        // The finally block puts "1.0" back so tests that launch afterwards do not meet the
        // prompt.
        try {
            AppHost.launch();
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            update.findViewById(R.id.btn_ok).performClick();
            // The OK button starts an intent whose URI ends with the app's package as its id, and
            // the dialog then closes.
            assertTrue(nextIntent().getData().toString().endsWith("id=info.ixvavio.kartushe"));
            assertFalse(update.isShowing());
        } finally {
            AppHost.backend().data.put("version", "1.0");
        }
    }

    @Test
    public void accountCheckResubscribesTopicsOrLogsOut() throws Exception {
        String sm = Api.user("serviceman", "09122220007", "موضوع");
        loggedIn(sm, "2");
        Activity_Main main = AppHost.launch();
        // Runs the services the launch queued before the subscribed topics are read.
        AppHost.runServices();
        Set<String> topics = GcmPubSub.getInstance(main).getTopics();
        // A logged-in service man is subscribed to his category topics; on failure the message
        // shows the actual topic set.
        assertTrue(topics.toString(), topics.contains("/topics/serviceman_11") && topics.contains("/topics/servicemang_21"));
        // The account check also fills in the service man's balance, shown here as 0.
        assertTrue(shows(main, "0 توشه"));

        // a key the server no longer knows: "ok" logs the user out
        loggedIn("no-such-key", "2");
        Activity_Main stale = AppHost.launch();
        // The unknown key ends in logout: the activity finishes, the session flag is cleared and
        // the user table is emptied.
        assertTrue(AppHost.waitUntil(stale::isFinishing));
        assertFalse(new SessionManager(stale).isLoggedIn());
        assertTrue(new DatabaseHandler(stale).getUserDetails().isEmpty());
    }

    @Test
    public void supportDialogSendsTheText() throws Exception {
        loggedIn(Api.user("customer", "09122220008", "پشتیبانی"), "1");
        Activity_Main main = AppHost.launch();
        main.findViewById(R.id.img_support).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText("برنامه کند است");
        // The positive button posts the typed text; success is seen only through the toast, so the
        // test polls for it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitUntil(() -> "پیام شما برای پشتیبانی ارسال شد".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndTheSoundSwitchIsStored() throws Exception {
        loggedIn(Api.user("serviceman", "09122220009", "منو"), "2");
        Activity_Main main = AppHost.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        // Each row holds the drawer view id, the simple class name of the activity it must start,
        // and an optional "key=value" string extra to check.
        Object[][] rows = {{R.id.navEditProfile, "Activity_EditProfile", null}, {R.id.navMark, "Activity_FavoriteLists", null},
                {R.id.navSMProject, "Activity_ServiceManPanel", "usc=1"}, {R.id.navCProject, "Activity_ServiceManPanel", "usc=2"},
                {R.id.navTushe, "Activity_Tushe", null}, {R.id.navHelpTushe, "Activity_TusheHelp", null},
                {R.id.navBillTushe, "Activity_TusheBill", null}, {R.id.navUserPrivacy, "Activity_MessList", "id=0"},
                {R.id.navUserSupport, "Activity_MessList", "id=1"}, {R.id.nav_header_help, "Activity_Help", null}};
        // Drops the start the launch left queued, so each nextIntent below belongs to its click.
        nextIntent();
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent started = nextIntent();
            assertTrue(String.valueOf(row[1]), started.getComponent().getClassName().endsWith("." + row[1]));
            if (row[2] != null) {
                // Splitting "usc=1" gives key "usc" and value "1", checked against the started
                // intent.
                String[] extra = ((String) row[2]).split("=");
                assertEquals(extra[1], started.getStringExtra(extra[0]));
            }
        }
        ((Switch) main.findViewById(R.id.swNotifySound)).setChecked(false);
        assertFalse(new SessionManager(main).isSwitchs());
        main.findViewById(R.id.llSwitch).performClick();
        assertTrue(new SessionManager(main).isSwitchs());
    }

    @Test
    public void searchOpensWithTheChosenTabAndList() throws Exception {
        Activity_Main main = AppHost.launch();
        // a tab starts at its "new" list, whatever list the last tab showed
        main.findViewById(R.id.llMainInProcess).performClick();
        main.findViewById(R.id.llTabKala).performClick();
        // Drops any start left queued by the clicks above, so the next read is the search intent.
        nextIntent();
        main.findViewById(R.id.img_search).performClick();
        // Status "0" shows the goods tab reopened at its new list although the service tab was
        // left on its in-process list.
        assertEquals("0", nextIntent().getStringExtra("status"));
        main.findViewById(R.id.llMainInProcess2).performClick();
        main.findViewById(R.id.img_search).performClick();
        Intent search = nextIntent();
        assertTrue(search.getComponent().getClassName().endsWith(".Activity_Search"));
        // The goods tab gives type "2", and its in-process list gives status "1".
        assertEquals("2", search.getStringExtra("type"));
        assertEquals("1", search.getStringExtra("status"));
    }
}
