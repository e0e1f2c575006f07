/*
 * Covers the help, shop and bill screens of the credit packages. customer creates and logs in a
 * new customer; buyFirst opens the shop, waits for its three packages and confirms the first;
 * balance reads the account's stored credit from the server. Without the store's package
 * installed, a purchase opens a browser payment gateway. With it installed, a purchase goes
 * through store billing, whose paid answer PaidBilling switches for one test and resets in a
 * finally block.
 */
package info.ixvavio.kartushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import info.ixvavio.kartushe.Activity.Activity_Main;
import info.ixvavio.kartushe.Activity.Activity_Tushe;
import info.ixvavio.kartushe.Activity.Activity_TusheBill;
import info.ixvavio.kartushe.Activity.Activity_TusheHelp;
import util.PaidBilling;

@RunWith(RobolectricTestRunner.class)
public class TusheTest {

    /**
     * Separate from the panel tests' counter; the 0912777 prefix keeps these numbers apart from
     * theirs.
     */
    static int phone = 0;

    static String customer() throws Exception {
        String c = Api.user("customer", String.format("0912777%04d", ++phone), "خریدار");
        HomeTest.loggedIn(c, "1");
        AppHost.launch();
        return c;
    }

    /** Opens the shop and confirms the package in the first row. */
    static Activity_Tushe buyFirst() throws Exception {
        Activity_Tushe shop = AppHost.show(Activity_Tushe.class, new Intent());
        ListView lv = shop.findViewById(R.id.lvSearch);
        // The adapter can still be null while the shop loads, so it is checked before its count.
        assertTrue(AppHost.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        assertTrue(AppHost.screen(shop).contains("بسته برنزی"));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llMainListItem).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        AppHost.settle();
        return shop;
    }

    static String balance(String key) throws Exception {
        // The credit is read from the tosheh field of the serviceman profile reply, even for a
        // customer key.
        return Api.post(Api.url("service", "serviceman-profile-show"), "user_seckey", key).getJSONObject("list").getString("tosheh");
    }

    @Test
    public void helpShowsTheTextAndBalanceAndOpensTheShop() throws Exception {
        customer();
        Activity help = AppHost.show(Activity_TusheHelp.class, new Intent());
        assertTrue(AppHost.waitUntil(() -> AppHost.screen(help).contains("توشه چیست؟") && AppHost.screen(help).contains("0 توشه")));
        help.findViewById(R.id.imgBuy).performClick();
        assertTrue(AppHost.next() instanceof Activity_Tushe);
    }

    @Test
    public void withoutStoreBillingThePaymentGatewayOpensAndTheBillShowsItUnpaid() throws Exception {
        String c = customer();
        buyFirst();
        Intent gateway = HomeTest.nextIntent();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        assertTrue(gateway.getDataString().startsWith("https://backend.example/pay/"));
        // The gateway only opened, so no credit has been added yet.
        assertEquals("0", balance(c));

        Activity bill = AppHost.show(Activity_TusheBill.class, new Intent());
        ListView lv = bill.findViewById(R.id.lvSearch);
        assertTrue(AppHost.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
        String row = AppHost.screen(bill);
        assertTrue(row, row.contains("بسته برنزی") && row.contains("10 توشه"));
        View unpaid = lv.getAdapter().getView(0, null, lv).findViewById(R.id.llMainListItem);
        // The row's red rounded background marks the purchase as unpaid; the bitmap's source
        // resource id is compared.
        assertEquals(R.drawable.raduis_linear_red, shadowOf(((BitmapDrawable) unpaid.getBackground()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void storeBillingAnswersUnpaidAndThePaidCheckIsRefused() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.farsitel.bazaar";
        // Installing a package under the store's name switches the app from the gateway to store
        // billing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        String c = customer();
        buyFirst();
        assertEquals("خرید انجام نشد", ShadowToast.getTextOfLatestToast());
        assertNull("no gateway with the store's billing", HomeTest.nextIntent());

        // Store billing now answers paid, yet the paid check is refused and the credit stays "0".
        PaidBilling.set(true);
        try {
            buyFirst();
            assertTrue(AppHost.waitUntil(() -> "خرید از طرف بازار تایید نشد؛ توشه ای اضافه نشد".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            PaidBilling.set(false);
        }
        assertEquals("0", balance(c));
    }

    @Test
    public void appHelpOpensFromTheDrawer() throws Exception {
        Activity_Main main = AppHost.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        main.findViewById(R.id.nav_header_help).performClick();
        Activity help = AppHost.next();
        assertTrue(AppHost.screen(help).contains("راهنما") && AppHost.screen(help).contains("کارفرما:"));
    }
}
