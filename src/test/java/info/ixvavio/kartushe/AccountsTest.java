/*
 * Robolectric tests that drive the account flows through the app's own screens. They cover
 * customer and service-man login, refusal of an unknown phone or a wrong code, a code filled in
 * from an incoming SMS, and registration of both roles. They also cover the offline retry screen
 * and quitting or logging out from the drawer. Users are seeded through Api, and codes are read
 * back with Backend.lastCode, so each test types the code the backend issued. Screens are chained
 * with AppHost.launch for the home and AppHost.next after each click that opens a new screen.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.android.gms.gcm.GcmPubSub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import backend.Backend;
import info.ixvavio.kartushe.Activity.Activity_Code;
import info.ixvavio.kartushe.Activity.Activity_Internet;
import info.ixvavio.kartushe.Activity.Activity_Login;
import info.ixvavio.kartushe.Activity.Activity_Main;
import info.ixvavio.kartushe.Activity.Activity_Register;
import info.ixvavio.kartushe.Lib.DatabaseHandler;
import info.ixvavio.kartushe.Lib.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Sets the text directly rather than sending key events.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the guest home, a drawer login row opens the login screen of that role. */
    static Activity_Login loginScreen(int drawerRow) throws Exception {
        Activity_Main main = AppHost.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        // The row is clicked right after an unanimated drawer open; the row id picks the role, as
        // navLoginRegisterC does for the customer tests.
        main.findViewById(drawerRow).performClick();
        return AppHost.next();
    }

    /**
     * The code is looked up by the plain-digit mobile, and the returned screen is the home opened
     * once the code is accepted.
     */
    static Activity_Main enterCode(Activity_Code code, String mobile) throws Exception {
        type(code, R.id.edtCode, Backend.lastCode(mobile));
        code.findViewById(R.id.imgCode).performClick();
        return AppHost.next();
    }

    /**
     * The role is the stored person_sid, "1" for a customer and "2" for a service man in these
     * tests. The layout checks tell the logged-in home from the guest one: tabs, message, support
     * and login list shown, the guest menu gone.
     */
    static void assertLoggedIn(Activity_Main main, String role) {
        assertEquals(role, new DatabaseHandler(main).getUserDetails().get("person_sid"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuTabs).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_mess).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_support).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.LoginList).getVisibility());
    }

    @Test
    public void customerLogsInWithTheTypedCode() throws Exception {
        Api.user("customer", "09121110001", "مریم");
        Activity_Login login = loginScreen(R.id.navLoginRegisterC);
        // typed in Persian digits: the code screen checks the same number the login sent
        type(login, R.id.edtCustomerPhoneNumber, "۰۹۱۲۱۱۱۰۰۰۱");
        login.findViewById(R.id.imgCustomerLogin).performClick();
        Activity_Code code = AppHost.next();
        // The code screen receives the role as its "id" extra, "1" from the customer login button.
        assertEquals("1", code.getIntent().getStringExtra("id"));
        // The lookup uses the Latin-digit form of the number typed above in Persian digits.
        assertLoggedIn(enterCode(code, "09121110001"), "1");
    }

    @Test
    public void serviceManLogsInFromTheFabMenu() throws Exception {
        Api.user("serviceman", "09121110002", "علی");
        Activity_Main main = AppHost.launch();
        // On the guest home the service-man login is also reached from the menu_serviceman button,
        // without the drawer.
        main.findViewById(R.id.menu_serviceman).performClick();
        Activity_Login login = AppHost.next();
        type(login, R.id.edtServiceManPhoneNumber, "09121110002");
        login.findViewById(R.id.imgServiceManLogin).performClick();
        Activity_Code code = AppHost.next();
        // "2" marks the service-man role on the code screen.
        assertEquals("2", code.getIntent().getStringExtra("id"));
        assertLoggedIn(enterCode(code, "09121110002"), "2");
    }

    @Test
    public void unknownPhoneAndWrongCodeAreRefused() throws Exception {
        Activity_Login login = loginScreen(R.id.navLoginRegisterC);
        type(login, R.id.edtCustomerPhoneNumber, "09129999999");
        login.findViewById(R.id.imgCustomerLogin).performClick();
        // The refusal is a toast that appears after the request returns, so the test polls for it
        // instead of reading it at once.
        assertTrue(AppHost.waitUntil(() -> "کاربری با این شماره ثبت نام نکرده است".equals(ShadowToast.getTextOfLatestToast())));
        // The login button still shown means no code screen replaced the login screen.
        assertTrue(login.findViewById(R.id.imgCustomerLogin).isShown());

        // The same login screen is reused once the number has been registered.
        Api.user("customer", "09121110003", "سارا");
        type(login, R.id.edtCustomerPhoneNumber, "09121110003");
        login.findViewById(R.id.imgCustomerLogin).performClick();
        Activity_Code code = AppHost.next();
        type(code, R.id.edtCode, "00000");
        code.findViewById(R.id.imgCode).performClick();
        assertTrue(AppHost.waitUntil(() -> "کد تایید اشتباه است".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code leaves the code screen open and stores no session.
        assertFalse(code.isFinishing());
        assertFalse(new SessionManager(code).isLoggedIn());
    }

    /** An SMS-DELIVER PDU from the code sender, its body in UCS-2. */
    static byte[] pdu(String sender, String body) throws Exception {
        // Builds the PDU byte by byte: a fixed header, the sender's length, the packed sender
        // digits, fixed fields, then the body and its length.
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(new byte[]{0x00, 0x04, (byte) sender.length(), (byte) 0x81});
        // An odd-length number is padded with F so that the digits pair up. Each pair is written
        // as one byte with its digits swapped, so "0912" becomes 0x90, 0x21.
        String d = sender.length() % 2 == 1 ? sender + "F" : sender;
        for (int i = 0; i < d.length(); i += 2) p.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        p.write(new byte[]{0x00, 0x08, 0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00});
        byte[] ud = body.getBytes("UTF-16BE");
        // The body length is its UTF-16BE byte count, written as a single byte because write(int)
        // keeps only the low eight bits.
        p.write(ud.length);
        p.write(ud);
        return p.toByteArray();
    }

    @Test
    public void codeFromTheSmsIsCheckedForTheScreensRole() throws Exception {
        Api.user("customer", "09121110004", "نرگس");
        Activity_Login login = loginScreen(R.id.navLoginRegisterC);
        type(login, R.id.edtCustomerPhoneNumber, "09121110004");
        login.findViewById(R.id.imgCustomerLogin).performClick();
        Activity_Code code = AppHost.next();
        // The last outbox entry is the code SMS sent for this login; entries 1 and 2 are its
        // sender and body.
        String[] sms = Backend.SMS_OUTBOX.get(Backend.SMS_OUTBOX.size() - 1);
        Bundle extras = new Bundle();
        extras.putSerializable("pdus", new Object[]{pdu(sms[1], sms[2])});
        // The receiver is called directly with the code screen as its context, carrying the "pdus"
        // extra that an SMS_RECEIVED broadcast has.
        new SmsReceive().onReceive(code, new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
        // The receiver fills the code field itself; no click follows, yet the next screen is a
        // customer's logged-in home.
        assertEquals(Backend.lastCode("09121110004"), ((EditText) code.findViewById(R.id.edtCode)).getText().toString());
        assertLoggedIn(AppHost.next(), "1");
    }

    @Test
    public void customerRegistersFromTheLoginScreen() throws Exception {
        Activity_Login login = loginScreen(R.id.navLoginRegisterC);
        login.findViewById(R.id.tvReg).performClick();
        Activity_Register reg = AppHost.next();
        // Registration opened from the customer login shows only the customer form.
        assertEquals(View.GONE, reg.findViewById(R.id.scrRegServiceMan).getVisibility());
        type(reg, R.id.edtCustomerName, "زهرا");
        type(reg, R.id.edtCustomerFamily, "کریمی");
        type(reg, R.id.edtCustomerPhoneNumber, "09121110005");
        reg.findViewById(R.id.imgCustomerRegister).performClick();
        Activity_Code code = AppHost.next();
        assertEquals("09121110005", code.getIntent().getStringExtra("mobile"));
        assertLoggedIn(enterCode(code, "09121110005"), "1");
    }

    @Test
    public void serviceManRegistersWithRegionAndSkills() throws Exception {
        Activity_Main main = AppHost.launch();
        // On the guest home, menu_customer opens the registration screen with the service-man
        // form, and the customer form is hidden.
        main.findViewById(R.id.menu_customer).performClick();
        Activity_Register reg = AppHost.next();
        assertEquals(View.GONE, reg.findViewById(R.id.scrRegCustomer).getVisibility());

        // checked errors: the terms first, then the first empty field
        reg.findViewById(R.id.imgServiceManRegister).performClick();
        // The first submit, with the terms box unchecked, shows the terms dialog before any field
        // is checked.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.btn_ok).performClick();
        ((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
        reg.findViewById(R.id.imgServiceManRegister).performClick();
        // With the box checked, the empty name is reported both as a toast and as an error on its
        // field.
        assertEquals("نام  را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) reg.findViewById(R.id.edtServiceManName)).getError());

        type(reg, R.id.edtServiceManName, "رضا");
        type(reg, R.id.edtServiceManFamily, "رضایی");
        // typed in Persian digits: registered and checked as the number the login sends
        type(reg, R.id.edtServiceManPhoneNumber, "۰۹۱۲۱۱۱۰۰۰۶");
        type(reg, R.id.edtServiceManAddress, "اصفهان، خیابان چهارباغ");
        // the region list preselects its first region; the skills come from their checklist
        assertEquals("تهران - مرکز", ((android.widget.TextView) reg.findViewById(R.id.tvRegionCatTitle)).getText().toString());
        // "مرکز" stands under two cities: the one clicked is the one registered
        PostingTest.pickRegion(reg, 0, 3);
        reg.findViewById(R.id.tvCatTitle).performClick();
        Dialog skills = ShadowDialog.getLatestDialog();
        ExpandableListView list = skills.findViewById(R.id.lvExp);
        // The row for group 1, child 1 is built from the adapter and its label is clicked; after
        // submit, the title must contain that skill.
        list.getExpandableListAdapter().getChildView(1, 1, false, null, list).findViewById(R.id.lblListItem).performClick();
        skills.findViewById(R.id.tvSubmit).performClick();
        assertTrue(((android.widget.TextView) reg.findViewById(R.id.tvCatTitle)).getText().toString().contains("برق کاری"));
        // Both picture sources are tried, the gallery and then the camera. Each must leave
        // image_resized1.jpg in the package's folder on external storage, and the camera starts
        // from image.jpg in that folder.
        reg.findViewById(R.id.imgServiceManTakePicture).performClick();
        AppHost.pick("گالری");
        AppHost.pickFromGallery(reg);
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), reg.getPackageName()), "image_resized1.jpg").exists());
        reg.findViewById(R.id.imgServiceManTakePicture).performClick();
        AppHost.pick("دوربین");
        AppHost.takePhoto(reg, new File(new File(Environment.getExternalStorageDirectory(), reg.getPackageName()), "image.jpg"));
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), reg.getPackageName()), "image_resized1.jpg").exists());
        reg.findViewById(R.id.imgServiceManRegister).performClick();

        Activity_Code code = AppHost.next();
        assertEquals("2", code.getIntent().getStringExtra("id"));
        assertLoggedIn(enterCode(code, "09121110006"), "2");
        // The profile is read back from the backend, using the new user's stored person_username
        // as its user_seckey.
        String profile = Api.post("https://backend.example/service/serviceman-profile-show",
                "user_seckey", new DatabaseHandler(code).getUserDetails().get("person_username")).toString();
        // The match is made on the JSON text, so the path is looked for with its slash escaped.
        assertTrue(profile, profile.contains("برق کاری") && profile.contains("چهارباغ") && profile.contains("uploads\\/pic"));
        assertTrue(profile, profile.contains("\"region\":7"));
    }

    @Test
    public void noConnectionOpensTheRetryScreen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is set down before the home starts, so the home's first requests find no
        // connection.
        shadowOf(cm).setDefaultNetworkActive(false);
        HomeTest.loggedIn(Api.user("customer", "09121110008", "بی خط"), "1");
        Activity_Main main = AppHost.launch();
        // The offline home finishes itself and opens the retry screen in its place.
        assertTrue(main.isFinishing());
        Activity_Internet internet = AppHost.next();
        // one retry screen, however many requests the home had to make
        assertNull(HomeTest.nextIntent());

        shadowOf(cm).setDefaultNetworkActive(true);
        // With the network back, a retry closes the retry screen and starts the home again.
        internet.findViewById(R.id.btn_retray).performClick();
        assertTrue(internet.isFinishing());
        assertTrue(AppHost.next() instanceof Activity_Main);
    }

    @Test
    public void logOutAndQuitFromTheDrawer() throws Exception {
        Api.user("customer", "09121110007", "حسن");
        Activity_Login login = loginScreen(R.id.navLoginRegisterC);
        type(login, R.id.edtCustomerPhoneNumber, "09121110007");
        login.findViewById(R.id.imgCustomerLogin).performClick();
        Activity_Main main = enterCode(AppHost.next(), "09121110007");
        assertLoggedIn(main, "1");

        // quitting from a drawer screen restarts the home with "Exit me", which closes it; logged
        // in, the drawer has one exit row
        main.findViewById(R.id.img_search).performClick();
        Activity search = AppHost.next();
        ((DrawerLayout) search.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        // Logged in, the guest exit row navFinish is hidden, and navFinishL is the exit row used.
        assertEquals(View.GONE, search.findViewById(R.id.navFinish).getVisibility());
        search.findViewById(R.id.navFinishL).performClick();
        Activity home = AppHost.next();
        // The restarted home carries "Exit me" set to true and is already finishing.
        assertTrue(home.getIntent().getBooleanExtra("Exit me", false));
        assertTrue(home.isFinishing());

        // a chat topic and the member topics go with the log out
        AppHost.runServices();
        // After the services queued so far have run, a chat topic "/topics/1" is added by hand
        // with token "t".
        GcmPubSub.getInstance(main).subscribe("t", "/topics/1", null);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        main.findViewById(R.id.navLogOut).performClick();
        assertTrue(main.isFinishing());
        // Logging out empties the stored user details and finishes the home.
        assertTrue(new DatabaseHandler(main).getUserDetails().isEmpty());
        AppHost.runServices();
        // After the services started by the log out have run, only guest or global topics may
        // remain, so "/topics/1" must be gone.
        for (String topic : GcmPubSub.getInstance(main).getTopics()) assertTrue(topic, topic.matches("/topics/(guest|global)"));
        // A new launch shows the guest menu again.
        Activity_Main guest = AppHost.launch();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.menu).getVisibility());
    }
}
