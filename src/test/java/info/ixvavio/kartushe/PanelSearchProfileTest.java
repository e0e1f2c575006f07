/*
 * Exercises the serviceman and customer panels, the search and result screens, the bookmark list
 * and the profile editor end to end under Robolectric. Each test first seeds the backend through
 * Api calls (users, requests, bids, commands), then marks a user as logged in with
 * HomeTest.loggedIn. It opens screens through AppHost and polls AppHost.waitUntil until the
 * rendered text or a list count matches. The static phone counter is shared by every test in the
 * class, so each created user gets its own mobile number. pickersWhoseListsFailedOpenEmpty makes
 * endpoints fail through AppHost.backend().down and clears that only after its last assertion
 * passes.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



import info.ixvavio.kartushe.Activity.Activity_EditProfile;
import info.ixvavio.kartushe.Activity.Activity_FavoriteLists;
import info.ixvavio.kartushe.Activity.Activity_Register;
import info.ixvavio.kartushe.Activity.Activity_Search;
import info.ixvavio.kartushe.Activity.Activity_Search_Resualt;
import info.ixvavio.kartushe.Activity.Activity_Main;
import info.ixvavio.kartushe.Activity.Activity_ServiceManPanel;

@RunWith(RobolectricTestRunner.class)
public class PanelSearchProfileTest {

    /**
     * Incremented before each use, so the first user gets 09126660001 and the second 09126660002.
     */
    static int phone = 0;

    /**
     * Returns the key that later calls send as user_seckey; the display name is the first of the
     * two only when who is "customer". With %04d the number stays eleven digits up to phone 9999
     * and grows a digit after that.
     */
    static String user(String who) throws Exception {
        return Api.user(who, String.format("0912666%04d", ++phone), who.equals("customer") ? "کارفرما" : "متخصص");
    }

    /**
     * Tests call this with role "2" and usc "1" for a serviceman, and role "1" and usc "2" for a
     * customer. The main activity is launched before the panel, so the panel opens on top of home.
     */
    static Activity panel(String key, String role, String usc) throws Exception {
        HomeTest.loggedIn(key, role);
        AppHost.launch();
        Activity p = AppHost.show(Activity_ServiceManPanel.class, new Intent().putExtra("usc", usc));
        AppHost.settle();
        return p;
    }

    /**
     * Counts the adapter's rows rather than the ListView's own count; the empty-reply check below
     * compares the two.
     */
    static int count(Activity a, int list) {
        return ((ListView) a.findViewById(list)).getAdapter().getCount();
    }

    /**
     * Seeds eleven service bids, one goods request in process, one finished goods request and one
     * job bid for the same serviceman, then walks every tab of his panel.
     */
    @Test
    public void serviceMansBidsPageAndEmptyAfterFull() throws Exception {
        String c = user("customer"), sm = user("serviceman");
        // Eleven bids give the list more than one page, so the scroll below has a further page to
        // append.
        for (int i = 1; i <= 11; i++) {
            Api.request("service", c, "کار پنل " + i);
            Api.bid("service", sm, Api.id("service", c, "کار پنل " + i), "پیشنهاد " + i);
        }
        Api.request("goods", c, "کالای پنل");
        String gid = Api.id("goods", c, "کالای پنل");
        // Only the customer commands this goods bid, so it is expected under the in-process goods
        // list.
        Api.command("goods", "panel-customer-command", c, gid, Api.bid("goods", sm, gid, "دارم"), "1");
        Api.request("goods", c, "کالای تمام شده");
        String did = Api.id("goods", c, "کالای تمام شده"), dbid = Api.bid("goods", sm, did, "می فروشم");
        // This one is commanded by both sides and then marked done by the customer, so it is
        // expected under the completed goods list.
        Api.command("goods", "panel-customer-command", c, did, dbid, "1");
        Api.command("goods", "panel-serviceman-command", sm, did, dbid, "1");
        Api.post(Api.url("goods", "panel-customer-K-done"), "user_seckey", c, "goods_id", did, "command", "1");
        Api.request("job", c, "شغل پنل");
        Api.bid("job", sm, Api.id("job", c, "شغل پنل"), "هستم");

        // the panel loads a page at a time: scrolling appends the next one
        Activity p = panel(sm, "2", "1");
        ListView lv = p.findViewById(R.id.lvNew);
        // The scroll listener sits in a private AbsListView field and is read by reflection so the
        // test can fire a scroll directly. Passing first row 0 with visible and total both equal
        // to the row count, say 10 and 10, reports the last row as on screen.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) HomeTest.field(lv, AbsListView.class, "mOnScrollListener");
        scroll.onScroll(lv, 0, count(p, R.id.lvNew), count(p, R.id.lvNew));
        // The title must be followed by a newline or " |", so "کار پنل 10" or "کار پنل 11" cannot
        // satisfy the check for "کار پنل 1".
        assertTrue(AppHost.screen(p), AppHost.waitUntil(() -> AppHost.screen(p).contains("کار پنل 1\n") || AppHost.screen(p).contains("کار پنل 1 |")));
        assertTrue(AppHost.screen(p), AppHost.screen(p).contains("کار پنل 11"));

        p.findViewById(R.id.llTabKala).performClick();
        p.findViewById(R.id.llMainInProcess2).performClick();
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(p).contains("کالای پنل")));
        // his finished goods come with the full load, not only with a later page
        p.findViewById(R.id.llMainCompleted).performClick();
        assertTrue(AppHost.screen(p), AppHost.waitUntil(() -> AppHost.screen(p).contains("کالای تمام شده")));
        p.findViewById(R.id.llTabAmadebKhedmat).performClick();
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(p).contains("شغل پنل")));

        // an empty reply after a full one: the list is told, so it stays consistent
        String jid = Api.id("job", c, "شغل پنل");
        // Deleting the only job bid makes the next job load come back empty right after a full
        // one.
        Api.post(Api.url("job", "panel-serviceman-delete"), "job_id", jid, "user_seckey", sm);
        p.findViewById(R.id.llTabAmadebKhedmat).performClick();
        assertTrue(AppHost.waitUntil(() -> count(p, R.id.lvJobNew) == 0));
        ListView jobs = p.findViewById(R.id.lvJobNew);
        // ListView.getCount only follows the adapter once the list has been told of the change, so
        // equal counts show the notification happened.
        assertEquals(jobs.getAdapter().getCount(), jobs.getCount());

        p.findViewById(R.id.llTabKhadamat).performClick();
        assertTrue(AppHost.waitUntil(() -> count(p, R.id.lvNew) > 0));
        // getView builds a fresh row for position 0; clicking its item must start the service
        // details screen, which nextIntent reads back.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llMainListItem).performClick();
        assertTrue(HomeTest.nextIntent().getComponent().getClassName().endsWith("Activity_Details"));
    }

    /**
     * The customer panel shows only the list of the tapped status: opening the new list must hide
     * the unfinished one.
     */
    @Test
    public void customersDeskShowsOneListAtATime() throws Exception {
        String c = user("customer");
        Api.request("service", c, "میز کارفرما");
        Activity p = panel(c, "1", "2");
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(p).contains("میز کارفرما")));
        p.findViewById(R.id.llMainNotCompleted).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.lvNotEndProg).getVisibility());
        p.findViewById(R.id.llMainNew).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.lvNew).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.lvNotEndProg).getVisibility());
    }

    /**
     * Seeds one new and one in-process service request plus a goods and a job request sharing the
     * word "جستجوی", so the status filter alone decides which service row appears.
     */
    @Test
    public void searchOfEachKindFollowsTheHomeListAndShowsRegions() throws Exception {
        String c = user("customer"), sm = user("serviceman");
        Api.request("service", c, "جستجوی نو");
        Api.request("service", c, "جستجوی در کار");
        String id = Api.id("service", c, "جستجوی در کار");
        Api.command("service", "panel-customer-command", c, id, Api.bid("service", sm, id, "باشه"), "1");
        Api.request("goods", c, "جستجوی کالا");
        Api.request("job", c, "جستجوی شغل");

        Activity_Main main = AppHost.launch();
        // The in-process home list is chosen before search opens, and the search screen must start
        // with its in-progress radio checked.
        main.findViewById(R.id.llMainInProcess).performClick();
        main.findViewById(R.id.img_search).performClick();
        Activity search = AppHost.next();
        assertTrue(((RadioButton) search.findViewById(R.id.rprogress)).isChecked());
        ((EditText) search.findViewById(R.id.edtSearchPTitle)).setText("جستجوی");
        search.findViewById(R.id.imgSearch).performClick();
        Activity results = AppHost.next();
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(results).contains("جستجوی در کار")));
        String shown = AppHost.screen(results);
        // The new request is left out by the status filter, and the row carries its region text.
        assertTrue(shown, !shown.contains("جستجوی نو") && shown.contains("تهران - مرکز"));
        ListView lv = results.findViewById(R.id.lvSearch);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llMainListItem).performClick();
        // The first row's click carries the id of the in-process request, which proves that row is
        // the one listed.
        assertEquals(id, HomeTest.nextIntent().getStringExtra("id"));
        // تهران › مرکز, below the catch-all group, whose title stands under فارس too
        PostingTest.pickRegion(search, 1, 3);
        search.findViewById(R.id.imgSearch).performClick();
        assertEquals("7", HomeTest.nextIntent().getStringExtra("region"));

        // Each entry holds the type extra, the title to search and the details screen its first
        // result must open.
        for (String[] kind : new String[][]{{"2", "جستجوی کالا", "Activity_DetailsGoods"}, {"3", "جستجوی شغل", "Activity_DetailsJob"}}) {
            // opened on the home's "اتمام یافته" list: that status is the services' alone
            Activity s = AppHost.show(search.getClass(), new Intent().putExtra("type", kind[0]).putExtra("status", "2"));
            AppHost.settle();
            ((EditText) s.findViewById(R.id.edtSearchPTitle)).setText(kind[1]);
            s.findViewById(R.id.imgSearch).performClick();
            Activity r = AppHost.next();
            assertTrue(AppHost.waitUntil(() -> AppHost.screen(r).contains(kind[1])));
            ListView l = r.findViewById(R.id.lvSearch);
            l.getAdapter().getView(0, null, l).findViewById(R.id.llMainListItem).performClick();
            assertTrue(HomeTest.nextIntent().getComponent().getClassName().endsWith(kind[2]));
        }
    }

    /**
     * Each of the three kinds gets one request bookmarked by the serviceman, and each favourite
     * row must open the details screen of its own kind.
     */
    @Test
    public void bookmarksOfAllKindsOpenTheirDetails() throws Exception {
        String c = user("customer"), sm = user("serviceman");
        String[][] kinds = {{"service", "Activity_Details"}, {"goods", "Activity_DetailsGoods"}, {"job", "Activity_DetailsJob"}};
        for (String[] k : kinds) {
            Api.request(k[0], c, "نشان " + k[0]);
            // The id parameter name is built from the kind, e.g. "goods" gives goods_id.
            Api.post(Api.url(k[0], "K-favorite-add"), "user_seckey", sm, k[0] + "_id", Api.id(k[0], c, "نشان " + k[0]), "command", "1");
        }
        HomeTest.loggedIn(sm, "2");
        AppHost.launch();
        Activity fav = AppHost.show(Activity_FavoriteLists.class, new Intent());
        assertTrue(AppHost.waitUntil(() -> ((ListView) fav.findViewById(R.id.lvSearch)).getAdapter().getCount() == 3));
        ListView lv = fav.findViewById(R.id.lvSearch);
        // the search results screen keeps its own rows
        Activity results = AppHost.show(Activity_Search_Resualt.class, new Intent().putExtra("type", "1").putExtra("title", "نشان")
                .putExtra("region", "0").putExtra("group", "0").putExtra("time", "3").putExtra("status", "0"));
        assertTrue(AppHost.waitUntil(() -> ((ListView) results.findViewById(R.id.lvSearch)).getAdapter().getCount() == 1));
        // The favourites adapter still holds three rows after the results screen loaded one, so
        // the two screens do not share a row list.
        assertEquals(3, lv.getAdapter().getCount());
        results.finish();
        AppHost.settle();
        for (int i = 0; i < 3; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String title = ((TextView) row.findViewById(R.id.mainItemTitle)).getText().toString();
            row.findViewById(R.id.llMainListItem).performClick();
            // The text after "نشان " names the kind, e.g. "نشان goods" gives "goods", so row order
            // is never assumed.
            String kind = title.substring("نشان ".length());
            String screen = HomeTest.nextIntent().getComponent().getClassName();
            for (String[] k : kinds) if (k[0].equals(kind)) assertTrue(screen, screen.endsWith("." + k[1]));
        }
    }

    /**
     * Saves both profile kinds and reads the stored values back from the server, including the
     * serviceman's skill, region and uploaded photo.
     */
    @Test
    public void customerAndServiceManSaveTheirProfiles() throws Exception {
        String c = user("customer");
        HomeTest.loggedIn(c, "1");
        AppHost.launch();
        Activity edit = AppHost.show(Activity_EditProfile.class, new Intent());
        // Edits wait until submit is enabled, which is the test's sign that the screen has
        // finished loading the profile.
        assertTrue(AppHost.waitUntil(() -> edit.findViewById(R.id.imgSubmit).isEnabled()));
        ((EditText) edit.findViewById(R.id.edtName)).setText("نام نو");
        edit.findViewById(R.id.imgSubmit).performClick();
        assertTrue(AppHost.waitUntil(() -> "پروفایل ذخیره شد".equals(ShadowToast.getTextOfLatestToast())));
        // The new first name is read back from the server, not from the screen.
        assertEquals("نام نو", Api.post(Api.url("service", "customer-profile-show"), "user_seckey", c).getJSONObject("list").getString("firstname"));

        String sm = user("serviceman");
        HomeTest.loggedIn(sm, "2");
        Activity smEdit = AppHost.show(Activity_EditProfile.class, new Intent());
        assertTrue(AppHost.waitUntil(() -> smEdit.findViewById(R.id.imgSubmit).isEnabled()));
        ((EditText) smEdit.findViewById(R.id.edtAddress)).setText("شیراز، خیابان زند");
        // the saved skill is picked: the catch-all "هیچکدام" is not sent beside it
        smEdit.findViewById(R.id.tvCatTitle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSubmit).performClick();
        smEdit.findViewById(R.id.imgServiceManTakePicture).performClick();
        // A gallery pick leaves image_resized.jpg in the package's folder on external storage.
        AppHost.pick("گالری");
        AppHost.pickFromGallery(smEdit);
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), smEdit.getPackageName()), "image_resized.jpg").exists());
        smEdit.findViewById(R.id.imgServiceManTakePicture).performClick();
        AppHost.pick("دوربین");
        // A camera shot is saved as imagep.jpg in the same folder before submit.
        AppHost.takePhoto(smEdit, new File(new File(Environment.getExternalStorageDirectory(), smEdit.getPackageName()), "imagep.jpg"));
        smEdit.findViewById(R.id.imgSubmit).performClick();
        // The toast alone is not enough: the server must also hold the new address before the
        // saved fields are checked.
        assertTrue(AppHost.waitUntil(() -> "پروفایل ذخیره شد".equals(ShadowToast.getTextOfLatestToast())
                && Api.post(Api.url("service", "serviceman-profile-show"), "user_seckey", sm).getJSONObject("list").getString("address").contains("زند")));
        JSONObject saved = Api.post(Api.url("service", "serviceman-profile-show"), "user_seckey", sm).getJSONObject("list");
        assertEquals(1, saved.getInt("region"));
        assertTrue(saved.toString(), saved.getString("pic").contains("/uploads/pic"));
        // Exactly one skill id is stored, with no catch-all entry beside it.
        assertEquals("[\"11\"]", saved.getJSONArray("ncatid").toString());
        // once sent, the photo goes: a later save does not send it again
        assertFalse(new File(new File(Environment.getExternalStorageDirectory(), smEdit.getPackageName()), "image_resized.jpg").exists());
    }

    /** The pickers whose lists the server failed to give (503) open with no rows. */
    static void pickersOpenEmpty(Activity a, int... titles) {
        // Each picker must stay enabled after its list failed to load, and the latest dialog it
        // opens must show zero groups.
        for (int title : titles) {
            assertTrue(a.findViewById(title).isEnabled());
            a.findViewById(title).performClick();
            ExpandableListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvExp);
            assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        }
    }

    @Test
    public void pickersWhoseListsFailedOpenEmpty() throws Exception {
        HomeTest.loggedIn(user("serviceman"), "2");
        AppHost.launch();
        // the skill lists fail, the regions and the profile load
        AppHost.backend().down = "cat$";
        Activity edit = AppHost.show(Activity_EditProfile.class, new Intent());
        assertTrue(AppHost.waitUntil(() -> edit.findViewById(R.id.imgSubmit).isEnabled()));
        pickersOpenEmpty(edit, R.id.tvCatTitle, R.id.tvGoodsCatTitle);
        // The search and register screens also lose their region lists.
        AppHost.backend().down = "cat$|region$";
        Activity search = AppHost.show(Activity_Search.class, new Intent().putExtra("type", "1"));
        AppHost.settle();
        pickersOpenEmpty(search, R.id.tvCatTitle, R.id.tvRegionCatTitle);
        Activity reg = AppHost.show(Activity_Register.class, new Intent().putExtra("id", "2"));
        AppHost.settle();
        pickersOpenEmpty(reg, R.id.tvCatTitle, R.id.tvGoodsCatTitle, R.id.tvRegionCatTitle);
        // Cleared only when every assertion above has passed.
        AppHost.backend().down = null;
    }
}
