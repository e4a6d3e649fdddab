/*
 * Robolectric tests of FeeActivity_new_cust against a local HTTP server seeded from a JSON file.
 * Each test signs a parent in, starts the server on the port the base URL uses, and sets the
 * academic year before building the activity. Helpers open the screen, wait for the fee list, tick
 * rows and press total pay. The tests then check rows, totals, the request the server recorded,
 * which gateway screen or link starts, and how each result is saved. Tests edit server.data
 * directly to change the gateway or fees, and read it back to see what the app stored.
 */
package com.pridevio.gyroscopeinternational.FeeModuleNew;

import static com.pridevio.gyroscopeinternational.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevio.gyroscopeinternational.AppTestSupport;
import com.pridevio.gyroscopeinternational.GridActivity;
import com.pridevio.gyroscopeinternational.R;
import com.pridevio.gyroscopeinternational.activities.Collections;

import androidx.appcompat.view.menu.MenuBuilder;

import com.easebuzz.payment.kit.PWECouponsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import server.PaymentServices;
import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class FeeActivityTest {
    /**
     * Created fresh for each test; its data field is the live JSON the server answers from and
     * writes to.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // Order matters: the parent row must be in the database and the server listening before
        // any activity is built.
        AppTestSupport.signIn();
        server = AppTestSupport.startServer();
        // A static field shared across tests, so tearDown resets it.
        GridActivity.academicYearId = "3";
    }

    @After
    public void tearDown() {
        // Stopping frees the port, since the next test starts a new server on the same one.
        server.stop();
        GridActivity.academicYearId = "";
    }

    /**
     * Edits the school's gateway fields before the screen exists, so the fetch made at startup
     * already sees them.
     */
    private FeeActivity_new_cust openFees(String gatewayType, String atomGatewayType) throws Exception {
        server.data.getJSONObject("school").getJSONObject("gateway_details")
                .put("gateway_type", gatewayType).put("atom_gateway_type", atomGatewayType);
        return openFees();
    }

    private FeeActivity_new_cust openFees() throws InterruptedException {
        // setup runs create, start and resume. The list adapter appears only once the server's
        // reply is posted to the main thread, which idleUntil pumps for up to 20 seconds.
        FeeActivity_new_cust activity = Robolectric.buildActivity(FeeActivity_new_cust.class).setup().get();
        ListView fees = activity.findViewById(R.id.fees_list_cust);
        idleUntil(() -> fees.getAdapter() != null);
        return activity;
    }

    private static View row(ListView list, int position) {
        // A null convertView inflates a new row on each call. The row is never attached to the
        // list; tests click it only for the listeners the adapter set on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheYearsGroupsAndFeesWithTheirSubFees() throws Exception {
        // Blanks the fifth seeded fee's due date for the check near the end of this test.
        server.data.getJSONArray("fees").getJSONObject(4).put("term_date", "");
        FeeActivity_new_cust activity = openFees();
        Spinner years = activity.findViewById(R.id.academic_year);
        // Three years load, and the spinner opens on the second one, not the first.
        assertEquals(3, years.getCount());
        assertEquals("2023-2024", years.getItemAtPosition(0));
        assertEquals("2024-2025", years.getSelectedItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ttllamt).getVisibility());

        ListView fees = activity.findViewById(R.id.fees_list_cust);
        assertEquals(4, fees.getAdapter().getCount());
        // A fully paid group shows PAID and hides its check box, so it cannot be selected.
        View admission = row(fees, 0);
        assertEquals("Admission Fee", text(admission, R.id.term));
        assertEquals("PAID", text(admission, R.id.paynow));
        assertEquals(View.GONE, admission.findViewById(R.id.checkbox_meat).getVisibility());
        View tuition = row(fees, 1);
        assertEquals("PAY NOW", text(tuition, R.id.paynow));
        assertEquals("\u20B9 10000", text(tuition, R.id.total_amount));
        ListView subFees = tuition.findViewById(R.id.feeInfo);
        assertEquals(2, subFees.getAdapter().getCount());
        // The second sub-fee's figures give its balance: 12000 assigned minus 2000 paid leaves the
        // 10000 shown as its amount.
        View term2 = row(subFees, 1);
        assertEquals("Tuition Fee: Term 2 ( 15/10/2024 ) ", text(term2, R.id.feeName));
        assertEquals("\u20B9 10000", text(term2, R.id.amount));
        assertEquals("Assigned : 12000", text(term2, R.id.feeNameassigned));
        assertEquals("Paid : 2000", text(term2, R.id.amountpaid));
        // A fee without a due date shows its own name, also in a row recycled from another fee.
        ListView transport = row(fees, 2).findViewById(R.id.feeInfo);
        // Passing term2 as convertView makes the adapter reuse a view that already holds a dated
        // name.
        assertEquals("Transport Fee: Term 1", text(transport.getAdapter().getView(0, term2, transport), R.id.feeName));
        // The fourth group's first sub-fee shows "Annual" followed by its due date in brackets.
        assertEquals("Annual ( 01/07/2024 ) ", text(row(row(fees, 3).findViewById(R.id.feeInfo), 0), R.id.feeName));
    }

    @Test
    public void schoolWithoutGatewayHidesThePayBarAndPaidButtons() throws Exception {
        // Removing gateway_details entirely is expected to hide the total bar and the first row's
        // pay button.
        server.data.getJSONObject("school").remove("gateway_details");
        FeeActivity_new_cust activity = openFees();
        assertEquals(View.GONE, activity.findViewById(R.id.ttllamt).getVisibility());
        ListView fees = activity.findViewById(R.id.fees_list_cust);
        assertEquals(View.GONE, row(fees, 0).findViewById(R.id.paynow).getVisibility());
    }

    @Test
    public void yearWithoutFeesSaysNoDataFound() throws Exception {
        FeeActivity_new_cust activity = openFees();
        Spinner years = activity.findViewById(R.id.academic_year);
        // Index 2 is the third year, which has no seeded fees. Changing the selection starts a new
        // fetch, hence the wait for the toast.
        years.setSelection(2);
        idleUntil(() -> "No Data Found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.fees_list_cust).getVisibility());
    }

    @Test
    public void termsShowTheSchoolsNameAndHistoryOpensCollections() throws Exception {
        FeeActivity_new_cust activity = openFees();
        ListView fees = activity.findViewById(R.id.fees_list_cust);
        row(fees, 1).findViewById(R.id.tandc).performClick();
        String terms = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descc)).getText().toString();
        assertTrue(terms.startsWith("1.Gyroscope International School will not store"));
        // MenuBuilder gives a real Menu outside a toolbar, so onCreateOptionsMenu can inflate into
        // it and the action view's click can be fired directly.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.findItem(R.id.fee_history).getActionView().performClick();
        assertEquals(Collections.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Ticks the check box of a fee row, as the user does. */
    private static void tick(FeeActivity_new_cust activity, int position) {
        ListView fees = activity.findViewById(R.id.fees_list_cust);
        row(fees, position).findViewById(R.id.checkbox_meat).performClick();
    }

    /** Ticks the Tuition and Transport rows and taps total pay. */
    private static void tickAndPay(FeeActivity_new_cust activity) {
        // Ticking row 2 alone selects rows 1 and 2, since a tick selects the payable rows up to
        // it; the paid row 0 stays out.
        tick(activity, 2);
        activity.findViewById(R.id.totalpay).performClick();
    }

    /** Pays Tuition and Transport and returns the payment screen that starts. */
    private Intent payTuitionAndTransport(FeeActivity_new_cust activity) throws Exception {
        tickAndPay(activity);
        // The gateway screen starts only after the payment request's reply arrives, so the test
        // waits for it. Peeking leaves the intent in place for the get that follows.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private JSONObject lastTransaction() throws Exception {
        JSONArray transactions = server.data.getJSONArray("transactions");
        // With no transactions recorded, index -1 makes getJSONObject throw.
        return transactions.getJSONObject(transactions.length() - 1);
    }

    private int paid(String feeDtsId) throws Exception {
        JSONArray fees = server.data.getJSONArray("fees");
        for (int i = 0; i < fees.length(); i++) {
            if (fees.getJSONObject(i).getString("fee_dts_id").equals(feeDtsId)) {
                return fees.getJSONObject(i).getInt("paid_amount");
            }
        }
        // An unknown id fails the test with that id as the message.
        throw new AssertionError(feeDtsId);
    }

    private void assertReceiptOpened(FeeActivity_new_cust activity) throws Exception {
        // Finishing marks the end of the save; the receipt start is checked next.
        idleUntil(activity::isFinishing);
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeeReceiptActivity_cust.class.getName(), receipt.getComponent().getClassName());
        assertEquals(lastTransaction().getString("invoice_id"), receipt.getStringExtra("invoice_id"));
        // A saved payment adds each share: 602 goes from 2000 by 10000 to 12000, and 603 ends at
        // 4500.
        assertEquals(12000, paid("602"));
        assertEquals(4500, paid("603"));
    }

    private void assertReloadedAsFailed(FeeActivity_new_cust activity) throws Exception {
        idleUntil(activity::isFinishing);
        assertEquals("Transaction failed / Cancelled by You", ShadowToast.getTextOfLatestToast());
        assertEquals(FeeActivity_new_cust.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 602 keeps its seeded 2000, so nothing was credited.
        assertEquals(2000, paid("602"));
    }

    @Test
    public void tickingARowSelectsThePayableRowsUpToItAndShowsTheirTotal() throws Exception {
        FeeActivity_new_cust activity = openFees();
        TextView total = activity.findViewById(R.id.totalamttext);
        tick(activity, 2);
        // 10000 for Tuition plus 4500 for Transport gives 14500.
        assertEquals("Total: Rs.14500", total.getText().toString());
        assertEquals(2, activity.selectedFeeItems.size());
        ListView fees = activity.findViewById(R.id.fees_list_cust);
        assertEquals(R.drawable.check, shadowOf(row(fees, 2).findViewById(R.id.checkbox_meat).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.uncheck, shadowOf(row(fees, 3).findViewById(R.id.checkbox_meat).getBackground()).getCreatedFromResId());
        // Adding the last row raises the total by 800 to 15300.
        tick(activity, 3);
        assertEquals("Total: Rs.15300", total.getText().toString());
        // Ticking an earlier row cuts the selection back to it: only Tuition's 10000 remains, and
        // Transport reads "no".
        tick(activity, 1);
        assertEquals("Total: Rs.10000", total.getText().toString());
        assertEquals(1, activity.selectedFeeItems.size());
        assertEquals("no", activity.feeItems.get(2).getSelected());
    }

    @Test
    public void payingNothingAsksToSelect() throws Exception {
        FeeActivity_new_cust activity = openFees();
        activity.findViewById(R.id.totalpay).performClick();
        assertEquals("Select fee items", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.data.getJSONArray("transactions").length());
    }

    @Test
    public void atomPaymentIsRequestedStartedAndItsResultSaved() throws Exception {
        FeeActivity_new_cust activity = openFees();
        Intent payScreen = payTuitionAndTransport(activity);
        JSONObject request = lastTransaction().getJSONObject("request");
        // The request joins the selected ids and their amounts with commas, in the same order.
        assertEquals("602,603", request.getString("fee_dts_id"));
        assertEquals("10000,4500", request.getString("amounts"));
        assertEquals(com.atom.mobilepaymentsdk.PayActivity.class.getName(), payScreen.getComponent().getClassName());
        // The amount reaches the gateway as a decimal string, so 14500 becomes "14500.0".
        assertEquals("14500.0", payScreen.getStringExtra("amt"));
        assertEquals(lastTransaction().getString("mer_txn"), payScreen.getStringExtra("txnid"));
        assertEquals("parent.rao@example.com", payScreen.getStringExtra("customerEmailID"));

        Intent result = new Intent().putExtra("status", "Transaction Successful")
                .putExtra("responseKeyArray", new String[]{"mmp_txn", "f_code", "bank_txn"})
                .putExtra("responseValueArray", new String[]{"ATOM5", "Ok", "BANK5"});
        shadowOf(activity).receiveResult(payScreen, Activity.RESULT_OK, result);
        assertReceiptOpened(activity);
    }

    @Test
    public void refusedAtomResultReloadsTheScreen() throws Exception {
        FeeActivity_new_cust activity = openFees();
        Intent payScreen = payTuitionAndTransport(activity);
        // A RESULT_OK code with a failed status is still a failure; the status text decides.
        Intent result = new Intent().putExtra("status", "Transaction Failed")
                .putExtra("responseKeyArray", new String[]{"f_code"}).putExtra("responseValueArray", new String[]{"F"});
        shadowOf(activity).receiveResult(payScreen, Activity.RESULT_OK, result);
        assertReloadedAsFailed(activity);
    }

    @Test
    public void atomPaynetzAsksForMissingContactAndCancelCloses() throws Exception {
        // Nulls the first student's email, so the screen must ask for contact details before
        // paying.
        server.data.getJSONArray("students").getJSONObject(0).put("parent_email", JSONObject.NULL);
        // Gateway type 1 with atom type 2 selects the atompaynetzsdk PayActivity, which is checked
        // at the end.
        FeeActivity_new_cust activity = openFees("1", "2");
        tick(activity, 2);
        for (String action : new String[]{"cancel", "invalid", "valid"}) {
            activity.findViewById(R.id.totalpay).performClick();
            // getLatestDialog can still return the previous round's closed dialog, so the test
            // waits for one that is showing.
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            AppTestSupport.editTexts(dialog.getWindow().getDecorView()).get(1).setText(action.equals("invalid") ? "parent@rao" : "parent.rao@example.com");
            dialog.getButton(action.equals("cancel") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            if (!action.equals("valid")) {
                // Cancelling, or entering a bad email, leaves the gateway unstarted.
                assertNull(shadowOf(activity).getNextStartedActivityForResult());
            }
            if (action.equals("invalid")) {
                assertEquals("Invalid Email Address/Mobile Number", ShadowToast.getTextOfLatestToast());
            }
        }
        Intent payScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.atom.atompaynetzsdk.PayActivity.class.getName(), payScreen.getComponent().getClassName());
        assertEquals("9876543210", payScreen.getStringExtra("customerMobileNo"));
        assertEquals("parent.rao@example.com", payScreen.getStringExtra("customerEmailID"));
        assertEquals("Gyroscope International School", payScreen.getStringExtra("udf5"));
    }

    @Test
    public void cancelledAtomPaymentIsSavedOnlyOnceVerifiedPaid() throws Exception {
        FeeActivity_new_cust activity = openFees();
        Intent payScreen = payTuitionAndTransport(activity);
        // A cancelled result with no data makes the screen ask the server. An unpaid transaction
        // keeps its pending status, and the screen stays open.
        shadowOf(activity).receiveResult(payScreen, Activity.RESULT_CANCELED, null);
        // The trailing space belongs to the toast text and must match exactly.
        idleUntil(() -> "Transaction Failed! ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pending", lastTransaction().getString("status"));
        assertFalse(activity.isFinishing());

        // Marking the same transaction paid on the server makes the next cancelled result count as
        // a success.
        server.payments.markPaid(payScreen.getStringExtra("txnid"));
        shadowOf(activity).receiveResult(payScreen, Activity.RESULT_CANCELED, null);
        assertReceiptOpened(activity);
    }

    @Test
    public void easebuzzPaymentLaunchesWithAccessKeyAndItsResultIsSaved() throws Exception {
        // Gateway type 9 is expected to launch PWECouponsActivity with the access key the server
        // returned.
        FeeActivity_new_cust activity = openFees("9", "1");
        Intent payScreen = payTuitionAndTransport(activity);
        assertEquals(PWECouponsActivity.class.getName(), payScreen.getComponent().getClassName());
        assertEquals(lastTransaction().getString("access_key"), payScreen.getStringExtra("access_key"));
        // The gateway's reply is a JSON string in the payment_response extra; its txnid ties it to
        // the recorded transaction.
        JSONObject response = new JSONObject().put("easepayid", "E31").put("amount", "14500.0").put("bank_ref_num", "B31")
                .put("status", "success").put("key", "317157").put("error_Message", "").put("txnid", lastTransaction().getString("mer_txn"));
        shadowOf(activity).receiveResult(payScreen, Activity.RESULT_OK, new Intent().putExtra("payment_response", response.toString()));
        assertReceiptOpened(activity);
    }

    @Test
    public void smartGatewayOpensThePaymentLink() throws Exception {
        // Gateway type 10 opens a VIEW intent instead of starting an activity for result.
        FeeActivity_new_cust activity = openFees("10", "1");
        tickAndPay(activity);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://localhost:8080/pay/" + lastTransaction().getString("mer_txn")), link.getData());
    }

    @Test
    public void razorpayOrderAndCheckoutResultsAreSaved() throws Exception {
        FeeActivity_new_cust activity = openFees("3", "1");
        // The order request carries its Basic authorization on any Android version, 7.1 here.
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT through reflection; the finally block restores it so later tests see the
        // real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            tickAndPay(activity);
            // Without a paid answer from checkout, the first attempt ends in the failed reload.
            assertReloadedAsFailed(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        JSONObject order = server.data.getJSONArray("razorpay_orders").getJSONObject(0);
        // The order amount is in the smallest currency unit: 14500 × 100 = 1450000.
        assertEquals(1450000, order.getInt("amount"));
        // The order id doubles as the transaction's mer_txn, and the failed result is saved
        // against it.
        assertEquals(order.getString("id"), lastTransaction().getString("mer_txn"));
        assertEquals("failed", lastTransaction().getString("status"));
        assertEquals(order.getString("id"), lastTransaction().getJSONObject("result").getString("mer_txn"));

        FeeActivity_new_cust again = openFees("3", "1");
        // The Checkout stand-in never answers paid, so the test itself reports a pending order paid.
        server.data.getJSONArray("transactions").put(new JSONObject().put("transaction_id", "2").put("mer_txn", "order_R2")
                .put("student_id", "101").put("status", "pending")
                .put("request", new JSONObject().put("fee_dts_id", "602,603").put("amounts", "10000,4500")));
        // Sets the screen's public fields to the injected transaction, since onPaymentSuccess
        // reports only the payment id.
        again.transactionId = "2";
        again.merTxnId = "order_R2";
        again.onPaymentSuccess("pay_R2");
        // The credited fees still start from 2000, because the first attempt failed.
        assertReceiptOpened(again);
    }

    @Test
    public void jodoOrderIsCreatedRecordedAndItsLinkOpened() throws Exception {
        FeeActivity_new_cust activity = openFees("8", "1");
        tickAndPay(activity);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JSONObject order = server.data.getJSONArray("jodo_orders").getJSONObject(0);
        JSONObject transaction = lastTransaction();
        assertEquals(transaction.getString("mer_txn"), order.getString("identifier"));
        // Unlike the type 3 order, this amount is in whole rupees: 14500.
        assertEquals(14500, order.getInt("amount"));
        assertEquals(order.getString("order_id"), transaction.getString("order_id"));
        assertEquals("602,603", transaction.getJSONObject("request").getString("fee_dts_id"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://localhost:8080/ext.jodo.in/pay/" + order.getString("order_id")), link.getData());

        // Jodo's order service out of reach: the error has no network reply, and the loader is hidden.
        try (ServerSocket closed = new ServerSocket(0)) {
            PaymentServices.install(closed.getLocalPort());
        }
        tickAndPay(activity);
        // The loader shows at once on the click, before any reply.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
