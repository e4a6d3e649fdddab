/*
 * Drives the homework-reply tab screen through Robolectric to check that action-bar tabs and
 * ViewPager pages follow each other in both directions, that a pause-to-resume round trip leaves
 * two pages with the first one shown, and that the options menu opens HwRemarksActivity while the
 * home item finishes the screen. The one test checks these steps in order on a single activity, so
 * each later step relies on the pager position an earlier one left.
 */
package com.pridevio.gyroscopeinternational.HomeWorkReply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.pridevio.gyroscopeinternational.R;
import com.pridevio.gyroscopeinternational.ViewHwRemarks.HwRemarksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HwReplyTabActTest {
    /**
     * Casts the pager child at the current index to a TextView, so it relies on every page root
     * being a TextView and on child indices lining up with page positions.
     */
    private static String shownPage(ViewPager pager) {
        return ((TextView) pager.getChildAt(pager.getCurrentItem())).getText().toString();
    }

    @Test
    public void tabsAndPagesStayInStepAndTheMenuAndHomeWork() {
        ActivityController<HwReplyTabAct> controller = Robolectric.buildActivity(HwReplyTabAct.class).setup();
        HwReplyTabAct activity = controller.get();
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertNotNull(bar.getTabAt(1).getIcon());
        assertEquals("Pdf Uploads", shownPage(pager));

        // Idling the main looper lets any work posted by the tab listener run before the pager
        // position is read.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Image Uploads", shownPage(pager));
        // The reverse direction: moving the pager must move the selected tab too.
        pager.setCurrentItem(0);
        assertEquals(0, bar.getSelectedNavigationIndex());

        // Page 0 is expected afterwards because the step above left the pager there, and a count
        // of 2 shows the round trip added no pages.
        controller.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Pdf Uploads", shownPage(pager));

        // The view button is an action view, so its click goes to that view and not through
        // onOptionsItemSelected.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.findItem(R.id.viewbtn).getActionView().performClick();
        assertEquals(HwRemarksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An item with android.R.id.home stands for the up button in the action bar.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
