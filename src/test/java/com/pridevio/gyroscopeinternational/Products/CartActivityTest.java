/*
 * Exercises CartActivity against a local SchoolServer whose JSON data both feeds the cart and
 * records what the activity sends back: cart rows, transactions and their status. Each test signs
 * in, starts the server, opens the cart and waits for its total before acting. Payment tests first
 * store a gateway JSON in the "gateway_details" preferences, because that is where the cart finds
 * which gateway to use when Pay is tapped. Gateway type "1" with atom type "1" leads to the Atom
 * mobile pay screen, "1" with "2" to the Paynetz screen, "9" to Easebuzz, and "5" is refused. The
 * cartOf and lastTransaction helpers read the server after each action, so assertions cover what
 * reached the server as well as what the screen shows.
 */
package com.pridevio.gyroscopeinternational.Products;

import static com.pridevio.gyroscopeinternational.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.gyroscopeinternational.AppTestSupport;
import com.pridevio.gyroscopeinternational.R;

import com.easebuzz.payment.kit.PWECouponsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {
    /**
     * Started before each test and stopped after it.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signIn();
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The total text stays empty until the cart response has been bound, so a non-empty total
     * marks a loaded cart whose rows can be read.
     */
    private CartActivity openCart() throws InterruptedException {
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        TextView total = activity.findViewById(R.id.total_amount_tv);
        idleUntil(() -> total.getText().length() > 0);
        return activity;
    }

    @Test
    public void listsTheStudentsCartWithItsTotal() throws Exception {
        CartActivity activity = openCart();
        // 1090 is the sum of the two rows' amounts, 850 and 240, as the Atom request in a later
        // test shows.
        assertEquals("1090", ((TextView) activity.findViewById(R.id.total_amount_tv)).getText().toString());
        RecyclerView rows = activity.findViewById(R.id.cart_recycle);
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("School Uniform", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
        assertEquals("Size M", ((TextView) first.findViewById(R.id.attribute)).getText().toString());
        assertEquals("Qty: 2", ((TextView) rows.getChildAt(1).findViewById(R.id.quantity)).getText().toString());
    }

    @Test
    public void emptyCartSaysSoAndOkayCloses() throws Exception {
        // With no rows the total is never filled, so this test waits for the empty-cart dialog
        // instead of calling openCart.
        server.data.put("cart_products", new JSONArray());
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Cart is Empty", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
    }

    /**
     * Keeps only the server's cart rows whose student_id matches, so counts ignore other students'
     * rows; the returned objects are the server's own row objects.
     */
    private JSONArray cartOf(String studentId) {
        JSONArray rows = new JSONArray();
        JSONArray cart = server.data.optJSONArray("cart_products");
        for (int i = 0; i < cart.length(); i++) {
            if (cart.optJSONObject(i).optString("student_id").equals(studentId)) {
                rows.put(cart.optJSONObject(i));
            }
        }
        return rows;
    }

    /**
     * Newest transaction recorded by the server; getJSONObject throws if none has been recorded
     * yet.
     */
    private JSONObject lastTransaction() throws Exception {
        JSONArray transactions = server.data.getJSONArray("transactions");
        return transactions.getJSONObject(transactions.length() - 1);
    }

    /** The gateway the products screens store before the cart opens. */
    private void storeGateway(String gatewayType, String atomGatewayType) throws Exception {
        // Parsing the string gives an independent copy, so the puts below leave the server's
        // school record unchanged.
        JSONObject gateway = new JSONObject(server.data.getJSONObject("school").getJSONObject("gateway_details").toString())
                .put("gateway_type", gatewayType).put("atom_gateway_type", atomGatewayType);
        // commit writes synchronously, so the gateway is stored before the cart activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("gateway_details", Context.MODE_PRIVATE).edit()
                .putString("gateway_details", gateway.toString()).commit();
    }

    /** Opens the cart with this gateway stored, taps Pay, and returns the cart once the pay screen has started. */
    private CartActivity pay(String gatewayType) throws Exception {
        // Atom type "1" is fixed here so only the main gateway type varies between payment tests.
        storeGateway(gatewayType, "1");
        CartActivity activity = openCart();
        activity.findViewById(R.id.pay_now).performClick();
        // peek leaves the started intent in place, so callers can still take it with
        // getNextStartedActivityForResult.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return activity;
    }

    @Test
    public void removeSendsTheProductAndReopensTheCart() throws Exception {
        CartActivity activity = openCart();
        RecyclerView rows = activity.findViewById(R.id.cart_recycle);
        // Removing the first row leaves product 15, so the first row was the other product; the
        // activity finishes and starts a fresh CartActivity.
        rows.getChildAt(0).findViewById(R.id.remove).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(1, cartOf("101").length());
        assertEquals("15", cartOf("101").getJSONObject(0).getString("product_id"));
        assertEquals(CartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearCartAsksThenEmptiesTheCartOnYesOnly() throws Exception {
        CartActivity activity = openCart();
        shadowOf(activity).clickMenuItem(R.id.clear_cart);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Clear The Cart ??", shadowOf(dialog).getMessage().toString());
        // No closes the dialog and leaves both rows on the server.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, cartOf("101").length());

        shadowOf(activity).clickMenuItem(R.id.clear_cart);
        // Yes empties this student's cart and leads to CategoriesPage.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(0, cartOf("101").length());
        assertEquals(CategoriesPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atomPaymentStartsThePayScreenAndItsResultClearsTheCart() throws Exception {
        CartActivity activity = pay("1");
        JSONObject request = lastTransaction().getJSONObject("request");
        // Each request field joins per-row values with ", " in row order, for example ids "12, 15"
        // matching amounts "850, 240".
        assertEquals("12, 15", request.getString("product_id"));
        assertEquals("850, 240", request.getString("amounts"));
        assertEquals("1, 2", request.getString("quantity"));
        assertEquals("30, 41", request.getString("attribute_id"));
        Intent payScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.atom.mobilepaymentsdk.PayActivity.class.getName(), payScreen.getComponent().getClassName());
        // The pay screen gets the cart total as amt and the server's mer_txn as txnid, which ties
        // the later result to this transaction.
        assertEquals("1090", payScreen.getStringExtra("amt"));
        assertEquals(lastTransaction().getString("mer_txn"), payScreen.getStringExtra("txnid"));
        assertEquals("9876543210", payScreen.getStringExtra("customerMobileNo"));

        // The Atom result carries parallel key and value arrays plus a status string.
        Intent result = new Intent().putExtra("status", "Transaction Successful")
                .putExtra("responseKeyArray", new String[]{"mmp_txn", "f_code", "bank_txn"})
                .putExtra("responseValueArray", new String[]{"ATOM77", "Ok", "BANK77"});
        shadowOf(activity).receiveResult(payScreen, Activity.RESULT_OK, result);
        // Clearing the cart and finishing are waited for in turn, as separate conditions.
        idleUntil(() -> cartOf("101").length() == 0);
        idleUntil(activity::isFinishing);
        assertEquals("paid", lastTransaction().getString("status"));
        // The stored gateway is removed after a successful payment, so a later cart does not reuse
        // it.
        assertNull(activity.getSharedPreferences("gateway_details", Context.MODE_PRIVATE).getString("gateway_details", null));
        assertEquals(CategoriesPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedAtomResultReloadsTheCart() throws Exception {
        CartActivity activity = pay("1");
        // A failed status must show a toast and restart the cart with its rows untouched.
        Intent result = new Intent().putExtra("status", "Transaction Failed")
                .putExtra("responseKeyArray", new String[]{"f_code"}).putExtra("responseValueArray", new String[]{"F"});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        idleUntil(activity::isFinishing);
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(CartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, cartOf("101").length());
    }

    @Test
    public void atomPaynetzAsksForMissingContactAndChecksIt() throws Exception {
        storeGateway("1", "2");
        // Blanking the first student's residence phone makes Pay ask for a mobile number and email
        // before paying.
        server.data.getJSONArray("students").getJSONObject(0).put("residence_phone", "");
        CartActivity activity = openCart();
        // Three attempts: a nine-digit mobile, an email with no top-level domain, then a valid
        // pair; only the last may open the pay screen.
        for (String[] entry : new String[][]{{"987654321", "parent.rao@example.com"}, {"9876543210", "parent.rao@example"}, {"9876543210", "parent.rao@example.com"}}) {
            Dialog previous = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.pay_now).performClick();
            // Each Pay tap builds a new dialog, so the wait compares against the dialog shown
            // before the tap.
            idleUntil(() -> ShadowDialog.getLatestDialog() != previous);
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            List<EditText> fields = AppTestSupport.editTexts(dialog.getWindow().getDecorView());
            fields.get(0).setText(entry[0]);
            fields.get(1).setText(entry[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Picks out the first two entries by their shape; each must give the invalid toast and
            // start nothing.
            if (!entry[1].endsWith(".com") || entry[0].length() != 10) {
                assertEquals("Invalid Email Address/Mobile Number", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(activity).getNextStartedActivityForResult());
            }
        }
        Intent payScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.atom.atompaynetzsdk.PayActivity.class.getName(), payScreen.getComponent().getClassName());
        assertEquals("9876543210", payScreen.getStringExtra("customerMobileNo"));
        assertEquals("parent.rao@example.com", payScreen.getStringExtra("customerEmailID"));
        // The encrypted request comes from the server's answer and is passed on to the pay screen
        // as given.
        assertEquals("req-aes-7", payScreen.getStringExtra("enc_request"));
    }

    @Test
    public void easebuzzPaymentLaunchesWithAccessKeyAndConfirmsItsResult() throws Exception {
        CartActivity activity = pay("9");
        Intent payScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PWECouponsActivity.class.getName(), payScreen.getComponent().getClassName());
        // The Easebuzz screen gets the access key that the server stored on the new transaction.
        assertEquals(lastTransaction().getString("access_key"), payScreen.getStringExtra("access_key"));

        // A successful response echoes the transaction's mer_txn as txnid, so the result can be
        // matched to the server record.
        JSONObject response = new JSONObject().put("easepayid", "E900").put("amount", "1090.0").put("bank_ref_num", "B900")
                .put("status", "success").put("key", "317157").put("error_Message", "").put("txnid", lastTransaction().getString("mer_txn"));
        shadowOf(activity).receiveResult(payScreen, Activity.RESULT_OK,
                new Intent().putExtra("result", "payment_successfull").putExtra("payment_response", response.toString()));
        idleUntil(activity::isFinishing);
        assertEquals("paid", lastTransaction().getString("status"));
        assertEquals(0, cartOf("101").length());
    }

    @Test
    public void cancelledEasebuzzResultIsNotCalledSuccessful() throws Exception {
        CartActivity activity = pay("9");
        // A user_cancelled result with status userCancelled must count as a failure: failure
        // toast, no success toast, cart kept.
        JSONObject response = new JSONObject().put("easepayid", "E901").put("amount", "1090.0").put("bank_ref_num", "")
                .put("status", "userCancelled").put("key", "317157").put("error_Message", "Cancelled by user").put("txnid", lastTransaction().getString("mer_txn"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "user_cancelled").putExtra("payment_response", response.toString()));
        idleUntil(activity::isFinishing);
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Transaction Successful! "));
        assertEquals(2, cartOf("101").length());
    }

    @Test
    public void unknownGatewayIsRefused() throws Exception {
        // Gateway type "5" is refused on tapping Pay, before any transaction reaches the server.
        storeGateway("5", "1");
        CartActivity activity = openCart();
        activity.findViewById(R.id.pay_now).performClick();
        assertEquals("Gateway not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.data.getJSONArray("transactions").length());
    }

    @Test
    public void contactRules() {
        // The activity is only built, not set up, since only the checking methods are called.
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).get();
        assertTrue(activity.isValidMobile("9876543210"));
        assertFalse(activity.isValidMobile("987654321"));
        // Both this and the next value are ten characters long, so isValidMobile must reject a
        // space or a plus sign as well as a wrong length.
        assertFalse(activity.isValidMobile("98765 4321"));
        assertFalse(activity.isValidMobile("+919876543"));
        EditText email = new EditText(RuntimeEnvironment.getApplication());
        email.setText("a.b@school.co.in");
        // isValidEmail is static and reads the EditText; a multi-part domain passes, while a
        // domain with no dot or a space in the name fails.
        assertTrue(CartActivity.isValidEmail(email));
        email.setText("a.b@school");
        assertFalse(CartActivity.isValidEmail(email));
        email.setText("a b@school.com");
        assertFalse(CartActivity.isValidEmail(email));
    }
}
