package com.pridevio.gyroscopeinternational;

import static com.pridevio.gyroscopeinternational.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.adapter.SurveyAdapter;
import server.SchoolServer;

/** A tall screen, so that every question row is bound as the user would scroll to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SurveyViewActivityTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signIn();
        server = AppTestSupport.startServer();
        SurveyAdapter.counter = 0;
        SurveyAdapter.checkedValues.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static SurveyViewActivity openSurvey(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyViewActivity.class)
                .putExtra("detailsid", id).putExtra("Surveytitle", "Parents Survey");
        return Robolectric.buildActivity(SurveyViewActivity.class, intent).setup().get();
    }

    static RecyclerView questions(SurveyViewActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_subsurveys);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 6);
        return list;
    }

    @Test
    public void showsOneRowAQuestionWithTheInputOfItsType() throws Exception {
        RecyclerView list = questions(openSurvey("21"));
        View single = list.getChildAt(0);
        assertEquals("How does your child travel to school?", ((TextView) single.findViewById(R.id.questxt)).getText().toString());
        ListView options = single.findViewById(R.id.list_item);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(3, options.getAdapter().getCount());
        LinearLayout boxes = list.getChildAt(1).findViewById(R.id.linearMain);
        assertEquals(3, boxes.getChildCount());
        assertEquals("Robotics", ((CheckBox) boxes.getChildAt(1)).getText().toString());
        EditText number = list.getChildAt(2).findViewById(R.id.enterinputvalue);
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.enterinputvalue).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.dateselection).getVisibility());
        View upload = list.getChildAt(5);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.uploadfile).getVisibility());
        assertEquals("No File", ((TextView) ((LinearLayout) upload.findViewById(R.id.linearMain)).getChildAt(0)).getText().toString());
    }

    @Test
    public void emptySurveySaysNoQuestions() throws Exception {
        openSurvey("22");
        idleUntil(() -> "No surveys questions available".equals(ShadowToast.getTextOfLatestToast()));
    }
}
