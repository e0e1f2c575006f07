/*
 * Drives the customer posting screen for service, goods and job requests, then checks on the
 * server what was stored. post creates and logs in a customer and opens the screen from the home
 * FAB menu. fill, pickRegion and pickPhoto enter the data, and submit taps send and expects a
 * return to home. seckey reads the logged-in user's key from the app's local database, so the new
 * request can be looked up by its owner after the screen has closed.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import info.ixvavio.kartushe.Activity.Activity_Main;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /** Logs a customer in and opens the posting screen from the home FAB tabs menu. */
    static Activity post(String mobile, int fab) throws Exception {
        // Each test passes its own mobile number, so each one posts from a separate account.
        String c = Api.user("customer", mobile, "ثبت کننده");
        HomeTest.loggedIn(c, "1");
        Activity_Main main = AppHost.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuTabs).getVisibility());
        main.findViewById(fab).performClick();
        Activity screen = AppHost.next();
        // Returns only after the screen hides its progress view, once its first loading is done.
        assertTrue(AppHost.waitUntil(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE));
        return screen;
    }

    static void fill(Activity a, String title) {
        ((EditText) a.findViewById(R.id.edtCustomerProjectTitle)).setText(title);
        ((EditText) a.findViewById(R.id.edtCustomerProjectDescription)).setText("شرح " + title);
        ((EditText) a.findViewById(R.id.edtCustomerProjectAddress)).setText("تهران، خیابان انقلاب");
    }

    /** Taps a child of the screen's region dialog; "مرکز" stands under تهران (child 3, id 7) and فارس (child 1, id 8). */
    static void pickRegion(Activity a, int group, int child) {
        a.findViewById(R.id.tvRegionCatTitle).performClick();
        ExpandableListView regions = ShadowDialog.getLatestDialog().findViewById(R.id.lvExp);
        // The group is expanded first because getFlatListPosition maps only children of expanded
        // groups; the flat position is then clicked as a row.
        regions.expandGroup(group);
        regions.performItemClick(null, regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Whether the server holds a request of the kind with that title in that region. */
    static boolean inRegion(String kind, String title, String region) throws Exception {
        // True when the reply's text contains the title anywhere; the other filters are fixed.
        return Api.post(Api.url(kind, "search-K"), "title", title, "cat", "0", "region", region, "date", "3", "type", "0", "status", "0").toString().contains(title);
    }

    static String seckey() {
        // The person_username value the app stores for the logged-in user is what the tests use as
        // its key.
        return new info.ixvavio.kartushe.Lib.DatabaseHandler(RuntimeEnvironment.getApplication()).getUserDetails().get("person_username");
    }

    static void submit(Activity a) throws Exception {
        a.findViewById(R.id.imgCustomerSendProject).performClick();
        assertTrue(AppHost.waitUntil(() -> "درخواست شما ثبت شد".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppHost.next() instanceof Activity_Main);
        assertTrue(a.isFinishing());
    }

    /** A gallery pick for the first photo slot, through the BottomDialog and the crop step. */
    static void pickPhoto(Activity a) throws Exception {
        // An 800x600 black JPEG is written to a temp file and returned as the gallery result.
        File jpeg = File.createTempFile("gallery", ".jpg");
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "jpg", jpeg);
        a.findViewById(R.id.imgReqPic1).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The bottom dialog's items are the children of the first child of its content view; the
        // item whose text is "گالری" is clicked.
        LinearLayout items = (LinearLayout) ((android.view.ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if ("گالری".contentEquals(((TextView) items.getChildAt(i)).getText())) items.getChildAt(i).performClick();
        }
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Answering the gallery intent with the file URI makes the screen start the crop step,
        // whose intent is read next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The crop activity is built from the class named in its intent and must finish at once;
        // its result code and intent go back to the posting screen.
        Activity cropper = AppHost.show(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop);
        assertTrue(cropper.isFinishing());
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void serviceRequestWithAPhotoIsPostedAndListed() throws Exception {
        Activity a = post("09123330001", R.id.menuTabKhadmat);
        // The app folder is absent before the pick, so its later presence shows the pick wrote the
        // photo there.
        assertFalse(new File(Environment.getExternalStorageDirectory(), a.getPackageName()).exists());
        pickPhoto(a);
        assertNotNull(((ImageView) a.findViewById(R.id.imgReqPic1)).getDrawable());
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), a.getPackageName()), MyApplication.Pic1SavePathInDevice).exists());
        fill(a, "تعمیر کولر");
        // Picking twice checks that the second choice replaces the first: group 2 child 1 gives 8,
        // then group 0 child 3 gives the "7" that inRegion checks.
        pickRegion(a, 2, 1);
        pickRegion(a, 0, 3);
        ((RadioButton) a.findViewById(R.id.smTime2)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbTelegram)).setChecked(true);
        String key = seckey();
        // the server is down: one tap sends once, the user is told, and may send again
        AppHost.backend().down = "customer-add";
        View send = a.findViewById(R.id.imgCustomerSendProject);
        send.performClick();
        assertFalse(send.isEnabled());
        assertTrue(AppHost.waitUntil(() -> "ارتباط با سرور برقرار نشد".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure toast the button is enabled again, so the retry through submit can go
        // through.
        assertTrue(send.isEnabled());
        AppHost.backend().down = null;
        submit(a);

        String id = Api.id("service", key, "تعمیر کولر");
        JSONObject details = Api.post(Api.url("service", "K-details"), "service_id", id).getJSONObject("list");
        assertTrue(details.getString("pic1").startsWith("https://backend.example/uploads/"));
        assertTrue(inRegion("service", "تعمیر کولر", "7"));
        // Page 1 of the type "4" listing must include the new request.
        String page = Api.post(Api.url("service", "all-K-paging"), "type", "4", "page", "1").toString();
        assertTrue(page.contains("تعمیر کولر"));
    }

    @Test
    public void goodsRequestCarriesItsBuyOrSellType() throws Exception {
        Activity a = post("09123330002", R.id.menuTabGoods);
        fill(a, "فروش یخچال");
        ((RadioButton) a.findViewById(R.id.smType2)).setChecked(true);
        pickRegion(a, 0, 3);
        submit(a);
        assertTrue(inRegion("goods", "فروش یخچال", "7"));
        String sells = Api.post(Api.url("goods", "search-K"), "title", "یخچال", "cat", "0", "region", "0", "date", "3", "type", "2").toString();
        assertTrue(sells.contains("فروش یخچال"));
        String buys = Api.post(Api.url("goods", "search-K"), "title", "یخچال", "cat", "0", "region", "0", "date", "3", "type", "1").toString();
        assertFalse(buys.contains("فروش یخچال"));
    }

    @Test
    public void jobRequestIsPosted() throws Exception {
        Activity a = post("09123330003", R.id.menuTabJob);
        // The job screen hides the photo slot.
        assertEquals(View.GONE, a.findViewById(R.id.imgReqPic1).getVisibility());
        fill(a, "استخدام راننده");
        pickRegion(a, 2, 1);
        // Read by reflection from the activity's field: group 2 child 1 gives "8".
        assertEquals("8", HomeTest.field(a, a.getClass(), "catr_id"));
        String key = seckey();
        submit(a);
        assertNotNull(Api.id("job", key, "استخدام راننده"));
    }

    @Test
    public void emptyFieldsAreRefusedOneAtATime() throws Exception {
        Activity a = post("09123330004", R.id.menuTabKhadmat);
        a.findViewById(R.id.imgCustomerSendProject).performClick();
        assertEquals("عنوان درخواست  را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) a.findViewById(R.id.edtCustomerProjectTitle)).getError());
        ((EditText) a.findViewById(R.id.edtCustomerProjectTitle)).setText("عنوان");
        a.findViewById(R.id.imgCustomerSendProject).performClick();
        assertEquals("متن درخواست  را وارد نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edtCustomerProjectDescription)).setText("متن");
        a.findViewById(R.id.imgCustomerSendProject).performClick();
        assertEquals("آدرس را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) a.findViewById(R.id.edtCustomerProjectAddress)).getError());
        assertFalse(a.isFinishing());
    }
}
