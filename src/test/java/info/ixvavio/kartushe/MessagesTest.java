/*
 * Tests the chat screens, pushes, notifications, topic subscriptions and message lists for
 * service, goods and job bids. bid seeds a fresh customer and service man, a request and one bid,
 * and returns their keys and ids as a four-item array. say posts a chat message as either side,
 * and chat logs in as one side, launches home and opens the chat activity matching the kind. Push
 * tests then call AppHost.deliverPushes and read rows or the shadow NotificationManager to see
 * whether a push became a chat row or a notification.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.gcm.GcmPubSub;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import info.ixvavio.kartushe.Activity.Activity_Message;
import info.ixvavio.kartushe.Activity.Activity_MessageGoods;
import info.ixvavio.kartushe.Activity.Activity_MessageJob;
import info.ixvavio.kartushe.Activity.Activity_MessList;
import info.ixvavio.kartushe.Lib.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Incremented twice per bid call; after a call its value is the service man's number, which
     * the contacts test dials.
     */
    static int phone = 0;

    /** {customer key, service man key, request id, bid id} of a fresh request of that kind with one bid. */
    static String[] bid(String kind) throws Exception {
        // %04d pads the counter to four digits, so 1 becomes 0001 and every number has the same
        // length.
        String c = Api.user("customer", String.format("0912555%04d", ++phone), "کارفرما");
        String sm = Api.user("serviceman", String.format("0912555%04d", ++phone), "متخصص");
        // The request title carries the counter so each call can find its own request by title.
        Api.request(kind, c, "گفتگو " + phone);
        String id = Api.id(kind, c, "گفتگو " + phone);
        return new String[]{c, sm, id, Api.bid(kind, sm, id, "پیشنهاد")};
    }

    static void say(String kind, String[] b, boolean customer, String text) throws Exception {
        // The two sides post to different endpoints; the id keys take the kind as prefix, such as
        // service_id and service_bid_id.
        Api.post(Api.url(kind, customer ? "panel-customer-serviceman-mess" : "panel-serviceman-message-new"), "user_seckey", customer ? b[0] : b[1],
                kind + "_id", b[2], kind + "_bid_id", b[3], "message", text);
    }

    /** Opens the chat of a bid as its customer (usc "1") or its service man (usc "2"). */
    static Activity chat(String kind, String[] b, String usc, String check) throws Exception {
        HomeTest.loggedIn("1".equals(usc) ? b[0] : b[1], usc);
        AppHost.launch();
        // job and goods have their own chat activities; any other kind opens Activity_Message.
        Class<? extends Activity> cls = "job".equals(kind) ? Activity_MessageJob.class : "goods".equals(kind) ? Activity_MessageGoods.class : Activity_Message.class;
        Intent intent = new Intent().putExtra("sid", b[2]).putExtra("sbid_id", b[3]).putExtra("usc", usc);
        // check is added only when given; "1" opens a finished chat read-only, as the next test
        // checks.
        if (check != null) intent.putExtra("check", check);
        Activity a = AppHost.show(cls, intent);
        // Runs the services the chat started, so its subscription to the bid topic is in place
        // when it returns.
        AppHost.runServices();
        return a;
    }

    static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.lvMessage)).getAdapter().getCount();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bothSidesChatOnABidOfEachKind() throws Exception {
        for (String kind : new String[]{"service", "goods", "job"}) {
            String[] b = bid(kind);
            say(kind, b, false, "سلام از متخصص " + kind);
            Activity customer = chat(kind, b, "1", null);
            assertTrue(AppHost.waitUntil(() -> AppHost.screen(customer).contains("سلام از متخصص " + kind)));
            ((EditText) customer.findViewById(R.id.edtMessageText)).setText("پاسخ کارفرما " + kind);
            customer.findViewById(R.id.imgSendMessage).performClick();
            // Two rows: the service man's greeting and the customer's reply.
            assertTrue(AppHost.waitUntil(() -> rows(customer) == 2));
            assertTrue(AppHost.screen(customer).contains("پاسخ کارفرما " + kind));

            Activity man = chat(kind, b, "2", null);
            assertTrue(AppHost.waitUntil(() -> rows(man) == 2));
            String shown = AppHost.screen(man);
            // The service man sees both messages in posting order.
            assertTrue(shown, shown.indexOf("سلام از متخصص") < shown.indexOf("پاسخ کارفرما"));
            ListView lv = man.findViewById(R.id.lvMessage);
            // Row 0 is the service man's own and row 1 the customer's; their background colors
            // must differ.
            int mine = ((ColorDrawable) lv.getAdapter().getView(0, null, lv).findViewById(R.id.llSendMessageBack).getBackground()).getColor();
            int theirs = ((ColorDrawable) lv.getAdapter().getView(1, null, lv).findViewById(R.id.llSendMessageBack).getBackground()).getColor();
            assertTrue("each side's rows are told apart", mine != theirs);
        }
    }

    @Test
    public void finishedChatIsReadOnly() throws Exception {
        Activity a = chat("service", bid("service"), "1", "1");
        assertEquals(View.GONE, a.findViewById(R.id.edtMessageText).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imgSendMessage).getVisibility());
    }

    @Test
    public void pushReachesTheOpenChatOnlyOnceAndOnlyForItsBid() throws Exception {
        String[] b = bid("goods"), other = bid("goods");
        Activity customer = chat("goods", b, "1", null);
        // Opening the chat subscribes to the bid's topic.
        assertTrue(GcmPubSub.getInstance(customer).getTopics().contains("/topics/" + b[3]));
        say("goods", b, false, "پیام تازه متخصص");
        // With the chat open, the push becomes its one row and raises no notification.
        AppHost.deliverPushes();
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(customer).contains("پیام تازه متخصص")));
        assertEquals(1, rows(customer));
        assertTrue(notifications().isEmpty());

        // the customer's own message comes back on the topic too: shown once
        ((EditText) customer.findViewById(R.id.edtMessageText)).setText("از خودم");
        customer.findViewById(R.id.imgSendMessage).performClick();
        assertTrue(AppHost.waitUntil(() -> rows(customer) == 2));
        AppHost.deliverPushes();
        // The sent message's echo arrives as a push, yet the row count stays 2.
        assertEquals(2, rows(customer));

        // another chat's push is not this chat's row
        GcmPubSub.getInstance(customer).subscribe("", "/topics/" + other[3], null);
        say("goods", other, false, "پیام چت دیگر");
        AppHost.deliverPushes();
        assertEquals(2, rows(customer));
        // with the app in the background the chat is not on screen: the push is notified
        int notified = notifications().size();
        // Only the rise by one is checked, as earlier pushes may already have notified.
        AppHost.leave();
        say("goods", b, false, "در پس زمینه");
        AppHost.deliverPushes();
        assertEquals(notified + 1, notifications().size());
    }

    @Test
    public void pushWithNoChatOpenNotifiesWithTheSwitchsSound() throws Exception {
        String[] b = bid("service");
        Activity customer = chat("service", b, "1", null);
        // Finishing the chat and relaunching home leaves no chat showing, so the next push becomes
        // a notification.
        customer.finish();
        AppHost.launch();
        say("service", b, false, "وقتی چت بسته است");
        AppHost.deliverPushes();
        assertEquals(1, notifications().size());
        // With the sound switch at its default, the notification uses the sound channel.
        assertEquals("kartushe_sound", notifications().get(0).getChannelId());

        // Turning the switch off sends the next push to the silent channel.
        new SessionManager(customer).setSwitchs(false);
        say("service", b, false, "بی صدا");
        AppHost.deliverPushes();
        assertEquals(2, notifications().size());
        // The two notifications are not assumed to be in any order, so the silent one is picked by
        // its channel.
        Notification silent = notifications().get(notifications().get(0).getChannelId().equals("kartushe_silent") ? 0 : 1);
        assertEquals("kartushe_silent", silent.getChannelId());
        NotificationManager nm = (NotificationManager) customer.getSystemService(Context.NOTIFICATION_SERVICE);
        // The silent channel has no sound and the sound channel has one.
        assertNull(nm.getNotificationChannel("kartushe_silent").getSound());
        assertNotNull(nm.getNotificationChannel("kartushe_sound").getSound());
    }

    @Test
    public void topicsFollowTheGuestTheServiceMansCategoriesAndLogOut() throws Exception {
        Activity guest = AppHost.launch();
        AppHost.runServices();
        // A guest is subscribed to both the guest and global topics.
        assertTrue(GcmPubSub.getInstance(guest).getTopics().contains("/topics/guest"));
        assertTrue(GcmPubSub.getInstance(guest).getTopics().contains("/topics/global"));

        String[] b = bid("job");
        Activity man = chat("job", b, "2", null);
        assertTrue(GcmPubSub.getInstance(man).getTopics().contains("/topics/" + b[3]));
        // The category topic may come later, so each poll runs the services again before checking.
        assertTrue(AppHost.waitUntil(() -> {
            AppHost.runServices();
            return GcmPubSub.getInstance(man).getTopics().contains("/topics/serviceman_11");
        }));
        ((DrawerLayout) man.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        // Logging out drops both the bid topic and the category topic.
        man.findViewById(R.id.navLogOut).performClick();
        AppHost.runServices();
        assertFalse(GcmPubSub.getInstance(man).getTopics().contains("/topics/" + b[3]));
        assertFalse(GcmPubSub.getInstance(man).getTopics().contains("/topics/serviceman_11"));
    }

    @Test
    public void messageListsShowContactsAndNoticesWithUnreadHighlighted() throws Exception {
        String[] b = bid("service");
        // The customer accepts the bid, which lists the service man as a contact and gives him a
        // notice.
        Api.command("service", "panel-customer-command", b[0], b[2], b[3], "1");
        HomeTest.loggedIn(b[0], "1");
        AppHost.launch();
        Activity contacts = AppHost.show(Activity_MessList.class, new Intent().putExtra("id", "0"));
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(contacts).contains("متخصص آزمون")));
        ListView lv = contacts.findViewById(R.id.lvMessList);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llMessListParent).performClick();
        Intent dial = HomeTest.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The latest counter value is the service man's number, so clicking the contact dials it.
        assertEquals("tel:" + String.format("0912555%04d", phone), dial.getData().toString());

        // the service man's notices: the new one unread, and reading marks it read
        HomeTest.loggedIn(b[1], "2");
        Activity notices = AppHost.show(Activity_MessList.class, new Intent().putExtra("id", "1"));
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(notices).contains("پذیرش پیشنهاد")));
        ListView nl = notices.findViewById(R.id.lvMessList);
        View unread = nl.getAdapter().getView(0, null, nl);
        // 0xfffff8e4 is the unread highlight.
        assertEquals(0xfffff8e4, ((ColorDrawable) unread.findViewById(R.id.llMessListParent).getBackground()).getColor());
        Activity again = AppHost.show(Activity_MessList.class, new Intent());
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(again).contains("پذیرش پیشنهاد")));
        ListView al = again.findViewById(R.id.lvMessList);
        // Passing the old row as convertView checks that a reused view is reset to white,
        // 0xffffffff, once the notice is read.
        View recycled = al.getAdapter().getView(0, unread, al);
        assertEquals("a recycled row loses the unread highlight", 0xffffffff,
                ((ColorDrawable) recycled.findViewById(R.id.llMessListParent).getBackground()).getColor());
    }
}
