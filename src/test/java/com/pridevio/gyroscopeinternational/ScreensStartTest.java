/*
 * Starts four screens with only sign-in done and checks what each shows before any data arrives:
 * the tab labels, the action-bar titles, the Pay button, and the academic-year spinner. The cart's
 * request cannot be answered, so the test waits for its retry toast; the survey screen takes its
 * title from the intent extras alone.
 */
package com.pridevio.gyroscopeinternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import org.robolectric.RuntimeEnvironment;

import com.pridevio.gyroscopeinternational.FeeModuleNew.FeeActivity_new_cust;
import com.pridevio.gyroscopeinternational.HomeWorkReply.HwReplyTabAct;
import com.pridevio.gyroscopeinternational.Products.CartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each screen starts as Android starts it, with no server to answer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {
    @Before
    public void signIn() throws Exception {
        AppTestSupport.signIn();
    }

    @Test
    public void submissionsShowTwoTabs() {
        HwReplyTabAct activity = Robolectric.buildActivity(HwReplyTabAct.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        // The tab texts begin with a space, so the comparison includes it.
        assertEquals(" Pdf Uploads", bar.getTabAt(0).getText());
        assertEquals(" Image Uploads", bar.getTabAt(1).getText());
    }

    @Test
    public void cartShowsTitleAndPayAndAsksToRetry() throws Exception {
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals("CART", activity.getSupportActionBar().getTitle());
        Button pay = activity.findViewById(R.id.pay_now);
        assertEquals("Pay", pay.getText().toString());
        // The toast appears only after the failed load, so the test waits for it instead of
        // reading it at once.
        AppTestSupport.idleUntil(() -> "Please Retry".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feeScreenShowsYearSpinner() {
        FeeActivity_new_cust activity = Robolectric.buildActivity(FeeActivity_new_cust.class).setup().get();
        assertEquals("VIEW FEE", activity.getSupportActionBar().getTitle());
        // Only checks that the spinner view exists; the cast adds no check.
        assertNotNull((Spinner) activity.findViewById(R.id.academic_year));
    }

    @Test
    public void surveyTakesTitleFromExtra() {
        // The title comes from the "Surveytitle" extra, and "detailsid" names which survey to
        // load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyViewActivity.class)
                .putExtra("detailsid", "21").putExtra("Surveytitle", "Transport Survey");
        SurveyViewActivity activity = Robolectric.buildActivity(SurveyViewActivity.class, intent).setup().get();
        assertEquals("Transport Survey", activity.getSupportActionBar().getTitle());
    }
}
