/*
 * Robolectric tests that drive the request details screens of the three kinds ("service", "goods",
 * "job") against the backend replacement that Api and AppHost set up. Each test first creates
 * users, requests and bids through Api calls. It then opens a screen with open(), which sets up
 * the session, launches the app, shows the details screen over it and settles. It clicks views and
 * checks the result either on screen or by asking the backend through detail(). The static phone
 * counter keeps every registered mobile number distinct within the JVM, and tests that set the
 * backend's down field set it back to null before going on.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import info.ixvavio.kartushe.Activity.Activity_Details;
import info.ixvavio.kartushe.Activity.Activity_DetailsGoods;
import info.ixvavio.kartushe.Activity.Activity_DetailsJob;
import info.ixvavio.kartushe.Lib.HttpFileUpload;
import info.ixvavio.kartushe.Models.UploadModel;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Incremented before each use, so the first mobile is 09124440001; the serviceman's firstname
     * also carries this number, which later tests match on screen.
     */
    static int phone = 0;

    static String user(String who) throws Exception {
        // The firstname depends on the role: "who" gets an empty name, "customer" a fixed name,
        // and anything else "متخصص" plus the counter. For example, a third call user("serviceman")
        // registers 09124440003 as "متخصص3".
        return Api.user(who, String.format("0912444%04d", ++phone), "who".equals(who) ? "" : who.equals("customer") ? "کارفرما" : "متخصص" + phone);
    }

    /**
     * Any kind other than "job" or "goods" falls through to the service details screen.
     */
    static Class<? extends Activity> screen(String kind) {
        return "job".equals(kind) ? Activity_DetailsJob.class : "goods".equals(kind) ? Activity_DetailsGoods.class : Activity_Details.class;
    }

    /** Opens the details screen of a request as the given user (null: a guest). */
    static Activity open(String kind, String id, String seckey, String role) throws Exception {
        // Tests pass role "1" with a customer key and "2" with a serviceman key; a null key turns
        // the stored login off instead, so the screen opens for a guest.
        if (seckey != null) HomeTest.loggedIn(seckey, role);
        else new info.ixvavio.kartushe.Lib.SessionManager(org.robolectric.RuntimeEnvironment.getApplication()).setLogin(false);
        // The main screen is launched first (its tour stepped through), so the details screen is
        // shown on top of it as in the app.
        AppHost.launch();
        // The request id travels in the "id" extra, the only input the details screen gets here.
        Activity a = AppHost.show(screen(kind), new Intent().putExtra("id", id));
        AppHost.settle();
        return a;
    }

    /**
     * Builds a fresh row view for item i with no view to reuse, so the buttons clicked belong to
     * that new view and not to the row on screen.
     */
    static View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.lvDetail);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Screens build either a support or a framework AlertDialog, and each type exposes its own
     * getButton, hence the two branches.
     */
    static void positive(Dialog d) {
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the request as the given user straight from the backend, so tests can check server
     * state without relying on what the screen shows.
     */
    static JSONObject detail(String kind, String id, String key) throws Exception {
        return Api.post(Api.url(kind, "K-details"), kind + "_id", id, "user_seckey", key);
    }

    @Test
    public void eachKindShowsItsRequestAndBidsToGuestAndOwner() throws Exception {
        String c = user("customer"), sm = user("serviceman");
        File jpeg = File.createTempFile("pic", ".jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        for (String kind : new String[]{"service", "goods", "job"}) {
            HashMap<String, String> form = new HashMap<>();
            // Form keys get the kind as prefix, e.g. "goods_title" and "goods_cat"; the category
            // numbers match the ones Api.request uses for each kind.
            for (String[] kv : new String[][]{{"_title", "جزئیات " + kind}, {"_cat", "job".equals(kind) ? "31" : "goods".equals(kind) ? "21" : "11"},
                    {"_text", "شرح " + kind}, {"_address", "نشانی"}}) form.put(kind + kv[0], kv[1]);
            form.put("user_seckey", c);
            // Region "4" is the one the guest assertion below expects to see shown as "اصفهان -
            // مرکز".
            form.put("region_id", "4");
            ArrayList<UploadModel> files = new ArrayList<>();
            UploadModel pic = new UploadModel();
            pic.name = kind + "_pic1";
            pic.fname = "pic1.jpg";
            pic.path = jpeg.getPath();
            files.add(pic);
            // HttpFileUpload does not go through Api.post, so the backend, proxy settings and
            // certificate must be set up here before the upload.
            AppHost.backend();
            assertEquals("not", new HttpFileUpload(Api.url(kind, "customer-add-K"), form, files).Send_Now().getString("err"));
            String id = Api.id(kind, c, "جزئیات " + kind);
            Api.bid(kind, sm, id, "پیشنهاد " + kind);

            Activity guest = open(kind, id, null, null);
            String shown = AppHost.screen(guest);
            // The shown text is passed as the message so a failure prints the whole screen dump.
            assertTrue(shown, shown.contains("جزئیات " + kind) && shown.contains("شرح " + kind) && shown.contains("اصفهان - مرکز")
                    && shown.contains("پیشنهاد " + kind));
            assertEquals(View.GONE, guest.findViewById(R.id.imgMore).getVisibility());
            // Only service and goods screens have the image slider; the single uploaded picture
            // must give one page.
            if (!"job".equals(kind)) {
                assertEquals(View.VISIBLE, guest.findViewById(R.id.llImageSlider).getVisibility());
                assertEquals(1, ((ViewPager) guest.findViewById(R.id.viewPager)).getAdapter().getCount());
            }
            // The owner gets the menu and ladder buttons, and the accept button on the first bid
            // row, all of which a guest lacks.
            Activity owner = open(kind, id, c, "1");
            assertEquals(View.VISIBLE, owner.findViewById(R.id.imgMore).getVisibility());
            assertEquals(View.VISIBLE, owner.findViewById(R.id.imgLadder).getVisibility());
            assertEquals(View.VISIBLE, row(owner, 0).findViewById(R.id.imgServiceManAccept).getVisibility());
        }
    }

    @Test
    public void bookmarkAndUnbookmark() throws Exception {
        String c = user("customer"), sm = user("serviceman");
        Api.request("goods", c, "نشان کردنی");
        String id = Api.id("goods", c, "نشان کردنی");
        // A serviceman opening someone else's goods request sees the bookmark button.
        Activity a = open("goods", id, sm, "2");
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgMark).getVisibility());
        a.findViewById(R.id.imgMark).performClick();
        // The click sends its request in the background, so the test polls the backend until
        // favorite flips to 1, and then back to 0 on the second click.
        assertTrue(AppHost.waitUntil(() -> detail("goods", id, sm).getJSONObject("list").getInt("favorite") == 1));
        a.findViewById(R.id.imgMark).performClick();
        assertTrue(AppHost.waitUntil(() -> detail("goods", id, sm).getJSONObject("list").getInt("favorite") == 0));
    }

    @Test
    public void ownerRemovesAndLadderWithoutCreditAsksToBuy() throws Exception {
        String c = user("customer");
        Api.request("service", c, "حذف شدنی");
        String id = Api.id("service", c, "حذف شدنی");
        Activity a = open("service", id, c, "1");
        // Ladder with no credit: the first dialog asks to confirm, and the second offers to buy
        // credit, its positive button labelled "خرید توشه", which leads to the Activity_Tushe
        // screen.
        a.findViewById(R.id.imgLadder).performClick();
        positive(ShadowDialog.getLatestDialog());
        assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("خرید توشه")));
        positive(ShadowDialog.getLatestDialog());
        assertTrue(AppHost.next().getClass().getSimpleName().equals("Activity_Tushe"));

        a.findViewById(R.id.imgMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with menu1, the remove item, since the shadow
        // popup is not clicked through its view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu1));
        positive(ShadowDialog.getLatestDialog());
        assertTrue(AppHost.waitUntil(() -> "درخواست حذف شد".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.isFinishing());
        // After removal the backend answers details for that id with err "yes".
        assertEquals("yes", detail("service", id, c).getString("err"));
    }

    @Test
    public void serviceManSendsEditsAndDeletesABid() throws Exception {
        String c = user("customer"), sm = user("serviceman");
        Api.request("service", c, "پیشنهاد دادنی");
        String id = Api.id("service", c, "پیشنهاد دادنی");
        Activity a = open("service", id, sm, "2");
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        a.findViewById(R.id.fab).performClick();
        // The send screen is started for a result, which AppHost.next does not pick up, so it is
        // shown here from the captured intent.
        Intent sendIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity send = AppHost.show(Class.forName(sendIntent.getComponent().getClassName()).asSubclass(Activity.class), sendIntent);
        EditText price = send.findViewById(R.id.edtServiceManBidPrice), days = send.findViewById(R.id.edtServiceManBidDay),
                text = send.findViewById(R.id.edtServiceManBidDescription);
        // With every field empty the price is flagged first; a days value of 400 is flagged next,
        // while 365 passes.
        send.findViewById(R.id.imgCustomerSendProject).performClick();
        assertNotNull(price.getError());
        price.setText("250000");
        days.setText("400");
        text.setText("با کیفیت انجام می دهم");
        send.findViewById(R.id.imgCustomerSendProject).performClick();
        assertNotNull(days.getError());
        days.setText("365");
        send.findViewById(R.id.imgCustomerSendProject).performClick();
        assertTrue(AppHost.waitUntil(send::isFinishing));
        // The send screen's result is handed back by hand so the details screen reloads and lists
        // the new bid.
        shadowOf(a).receiveResult(sendIntent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(a).contains("با کیفیت انجام می دهم")));
        assertTrue(AppHost.screen(a).contains("250000"));

        // After reload the serviceman's own bid is row 0 and offers the edit button.
        View mine = row(a, 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imgServiceManEdit).getVisibility());
        mine.findViewById(R.id.imgServiceManEdit).performClick();
        Activity edit = AppHost.next();
        // The edit screen starts with the saved values; clearing only the description flags that
        // field and leaves price without an error.
        assertEquals("365", ((EditText) edit.findViewById(R.id.edtServiceManBidDay)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtServiceManBidDescription)).setText("");
        edit.findViewById(R.id.imgCustomerSendProject).performClick();
        assertNotNull(((EditText) edit.findViewById(R.id.edtServiceManBidDescription)).getError());
        assertEquals(null, ((EditText) edit.findViewById(R.id.edtServiceManBidPrice)).getError());
        ((EditText) edit.findViewById(R.id.edtServiceManBidDescription)).setText("متن تازه");
        edit.findViewById(R.id.imgCustomerSendProject).performClick();
        assertTrue(AppHost.waitUntil(edit::isFinishing));
        assertEquals("متن تازه", detail("service", id, sm).getJSONArray("bids").getJSONObject(0).getString("bid_message"));

        // The edit screen finished on save, so it is shown again from the same intent to reach its
        // delete button.
        Activity again = AppHost.show(edit.getClass(), edit.getIntent());
        again.findViewById(R.id.imgDeleteProject).performClick();
        assertTrue(AppHost.waitUntil(again::isFinishing));
        // Once the only bid is deleted, the backend returns bids as null rather than an empty
        // array.
        assertTrue(detail("service", id, sm).isNull("bids"));

        // a job's bid, with the server down: saving and deleting say so and stop spinning
        Api.request("job", c, "شغل پیشنهادی");
        String job = Api.id("job", c, "شغل پیشنهادی");
        Api.bid("job", sm, job, "متن شغل");
        row(open("job", job, sm, "2"), 0).findViewById(R.id.imgServiceManEdit).performClick();
        Activity jobEdit = AppHost.next();
        // With this endpoint name set as down, the save and delete calls of this screen fail on
        // the backend.
        AppHost.backend().down = "panel-serviceman";
        // Each pair is a button and the progress bar it shows; after a failure the bar must be
        // hidden again and a toast shown.
        for (int[] button : new int[][]{{R.id.imgCustomerSendProject, R.id.pbsr}, {R.id.imgDeleteProject, R.id.pbsrDel}}) {
            ShadowToast.reset();
            jobEdit.findViewById(button[0]).performClick();
            assertTrue(AppHost.waitUntil(() -> "ارتباط با سرور برقرار نشد".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.INVISIBLE, jobEdit.findViewById(button[1]).getVisibility());
        }
        AppHost.backend().down = null;
        // Neither failed call may close the edit screen.
        assertFalse(jobEdit.isFinishing());
    }

    @Test
    public void acceptCommandsReportFinishAndRateFollowTheStatus() throws Exception {
        // One serviceman bids on both kinds so the profile at the end averages the ratings of
        // both; smId keeps the last kind's value.
        String sm = user("serviceman"), smId = null;
        for (String kind : new String[]{"service", "job"}) {
            String c = user("customer");
            Api.request(kind, c, "کار " + kind);
            String id = Api.id(kind, c, "کار " + kind);
            Api.bid(kind, sm, id, "انجامش می دهم");

            Activity owner = open(kind, id, c, "1");
            View bid = row(owner, 0);
            assertEquals(View.VISIBLE, bid.findViewById(R.id.imgServiceManAccept).getVisibility());
            // the server is down: the accept shown at once is told to have failed
            ShadowToast.reset();
            // The accept is refused by the backend while down is "command"; the failure toast is
            // awaited before the same button is clicked again.
            AppHost.backend().down = "command";
            bid.findViewById(R.id.imgServiceManAccept).performClick();
            assertTrue(AppHost.waitUntil(() -> "ارتباط با سرور برقرار نشد".equals(ShadowToast.getTextOfLatestToast())));
            AppHost.backend().down = null;
            bid.findViewById(R.id.imgServiceManAccept).performClick();
            // The owner's accept moves the request to status 2, the serviceman's to 3, and the
            // finish with rating to 4.
            assertTrue(AppHost.waitUntil(() -> "2".equals(detail(kind, id, c).getJSONObject("list").getString(kind + "_status"))));
            // back from the bidder's profile, the report dialog is built on the details screen
            bid.findViewById(R.id.llItemServiceManBid).performClick();
            // The profile is closed right away; the report dialog opened afterwards must still be
            // built on the details screen.
            AppHost.next().finish();
            AppHost.settle();
            row(owner, 0).findViewById(R.id.imgBlock).performClick();
            Dialog report = ShadowDialog.getLatestDialog();
            Context built = report.getContext();
            while (!(built instanceof Activity)) built = ((ContextWrapper) built).getBaseContext();
            assertSame(owner, built);
            ((EditText) report.findViewById(R.id.userInputDialog)).setText("پاسخ نمی دهد");
            positive(report);
            assertTrue(AppHost.waitUntil(() -> "گزارش شما ثبت شد".equals(ShadowToast.getTextOfLatestToast())));

            Activity man = open(kind, id, sm, "2");
            View mine = row(man, 0);
            assertEquals(View.VISIBLE, mine.findViewById(R.id.imgServiceManAccept).getVisibility());
            // After the owner accepts, the serviceman can no longer add a bid but can accept.
            assertEquals(View.GONE, man.findViewById(R.id.fab).getVisibility());
            mine.findViewById(R.id.imgServiceManAccept).performClick();
            assertTrue(AppHost.waitUntil(() -> "3".equals(detail(kind, id, c).getJSONObject("list").getString(kind + "_status"))));

            // the bars take the user's rating; an opening abandoned leaves nothing to the next
            Activity done = open(kind, id, c, "1");
            assertEquals(View.VISIBLE, done.findViewById(R.id.imgSendFinish).getVisibility());
            int[] bars = {R.id.rbServiceManSetRate1, R.id.rbServiceManSetRate2, R.id.rbServiceManSetRate3, R.id.rbServiceManSetRate4};
            done.findViewById(R.id.imgSendFinish).performClick();
            // The first opening rates every bar 1 and is dismissed with txtNo; the reopened dialog
            // must not keep those values or be read-only.
            for (int r : bars) ((RatingBar) ShadowDialog.getLatestDialog().findViewById(r)).setRating(1);
            ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();
            done.findViewById(R.id.imgSendFinish).performClick();
            Dialog rate = ShadowDialog.getLatestDialog();
            for (int r : bars) {
                assertFalse(((RatingBar) rate.findViewById(r)).isIndicator());
                // the last bar is left untouched
                if (r != bars[3]) ((RatingBar) rate.findViewById(r)).setRating(kind.equals("job") ? 3 : 4);
            }
            rate.findViewById(R.id.txtExit).performClick();
            // Exiting the rating dialog sends the rating and finishes the request.
            assertTrue(AppHost.waitUntil(() -> "4".equals(detail(kind, id, c).getJSONObject("list").getString(kind + "_status"))));
            smId = detail(kind, id, c).getJSONArray("bids").getJSONObject(0).getString("bid_servicemanid");
        }
        // the profile: the averages of both ratings, fractions kept; only the service work listed
        JSONObject profile = Api.post(Api.url("service", "serviceman-details"), "serviceman_id", smId);
        assertEquals(3.5, profile.getJSONObject("info").getDouble("rate1"), 0.001);
        assertEquals(0, profile.getJSONObject("info").getDouble("rate4"), 0.001);
        // The profile lists only the service request under list2, although both kinds were
        // finished.
        assertEquals(1, profile.getJSONArray("list2").length());
        Activity shown = AppHost.show(info.ixvavio.kartushe.Activity.Activity_profile.class, new Intent().putExtra("id", smId));
        AppHost.settle();
        // The profile screen shows the same fraction on its first bar once its request answers.
        assertTrue(AppHost.waitUntil(() -> ((RatingBar) shown.findViewById(R.id.rb1)).getRating() == 3.5f));
    }

    @Test
    public void bidRowOpensTheProfileAndTheChat() throws Exception {
        String c = user("customer"), sm = user("serviceman");
        Api.request("goods", c, "گفتگو دار");
        String id = Api.id("goods", c, "گفتگو دار");
        String bidId = Api.bid("goods", sm, id, "دارم");
        Activity owner = open("goods", id, c, "1");
        View bid = row(owner, 0);
        assertEquals(View.VISIBLE, bid.findViewById(R.id.imgServiceManSendMessage).getVisibility());
        bid.findViewById(R.id.imgServiceManSendMessage).performClick();
        // The chat intent carries the bid id as "sbid_id" and "usc" as "1" when the owner opens
        // it.
        Intent chat = HomeTest.nextIntent();
        assertTrue(chat.getComponent().getClassName().endsWith("Activity_MessageGoods"));
        assertEquals(bidId, chat.getStringExtra("sbid_id"));
        assertEquals("1", chat.getStringExtra("usc"));

        bid.findViewById(R.id.llItemServiceManBid).performClick();
        Activity profile = AppHost.next();
        // The serviceman was registered last, so the phone counter still gives his firstname,
        // followed by the lastname Api.user sends.
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(profile).contains("متخصص" + phone + " آزمون")));
        // Tapping that tab shows the finished-work list and hides the in-progress one.
        profile.findViewById(R.id.llEndMain).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lvEndProg).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.lvProg).getVisibility());
    }
}
