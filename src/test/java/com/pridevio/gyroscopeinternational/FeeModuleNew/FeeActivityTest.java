package com.pridevio.gyroscopeinternational.FeeModuleNew;

import static com.pridevio.gyroscopeinternational.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevio.gyroscopeinternational.AppTestSupport;
import com.pridevio.gyroscopeinternational.GridActivity;
import com.pridevio.gyroscopeinternational.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class FeeActivityTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signIn();
        server = AppTestSupport.startServer();
        GridActivity.academicYearId = "3";
    }

    @After
    public void tearDown() {
        server.stop();
        GridActivity.academicYearId = "";
    }

    private FeeActivity_new_cust openFees() throws InterruptedException {
        FeeActivity_new_cust activity = Robolectric.buildActivity(FeeActivity_new_cust.class).setup().get();
        ListView fees = activity.findViewById(R.id.fees_list_cust);
        idleUntil(() -> fees.getAdapter() != null);
        return activity;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheYearsGroupsAndFeesWithTheirSubFees() throws Exception {
        FeeActivity_new_cust activity = openFees();
        Spinner years = activity.findViewById(R.id.academic_year);
        assertEquals(3, years.getCount());
        assertEquals("2023-2024", years.getItemAtPosition(0));
        assertEquals("2024-2025", years.getSelectedItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ttllamt).getVisibility());

        ListView fees = activity.findViewById(R.id.fees_list_cust);
        assertEquals(4, fees.getAdapter().getCount());
        View admission = row(fees, 0);
        assertEquals("Admission Fee", text(admission, R.id.term));
        assertEquals("PAID", text(admission, R.id.paynow));
        assertEquals(View.GONE, admission.findViewById(R.id.checkbox_meat).getVisibility());
        View tuition = row(fees, 1);
        assertEquals("PAY NOW", text(tuition, R.id.paynow));
        assertEquals("\u20B9 10000", text(tuition, R.id.total_amount));
        ListView subFees = tuition.findViewById(R.id.feeInfo);
        assertEquals(2, subFees.getAdapter().getCount());
        View term2 = row(subFees, 1);
        assertEquals("Tuition Fee: Term 2 ( 15/10/2024 ) ", text(term2, R.id.feeName));
        assertEquals("\u20B9 10000", text(term2, R.id.amount));
        assertEquals("Assigned : 12000", text(term2, R.id.feeNameassigned));
        assertEquals("Paid : 2000", text(term2, R.id.amountpaid));
        assertEquals("Annual ( 01/07/2024 ) ", text(row(row(fees, 3).findViewById(R.id.feeInfo), 0), R.id.feeName));
    }

    @Test
    public void yearWithoutFeesSaysNoDataFound() throws Exception {
        FeeActivity_new_cust activity = openFees();
        Spinner years = activity.findViewById(R.id.academic_year);
        years.setSelection(2);
        idleUntil(() -> "No Data Found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.fees_list_cust).getVisibility());
    }

    @Test
    public void termsShowTheSchoolsName() throws Exception {
        FeeActivity_new_cust activity = openFees();
        ListView fees = activity.findViewById(R.id.fees_list_cust);
        row(fees, 1).findViewById(R.id.tandc).performClick();
        String terms = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descc)).getText().toString();
        assertTrue(terms.startsWith("1.Gyroscope International School will not store"));
    }
}
