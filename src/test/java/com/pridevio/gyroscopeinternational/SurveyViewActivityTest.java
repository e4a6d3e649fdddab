/*
 * Drives SurveyViewActivity against a local server: it opens a survey by id through intent extras,
 * waits until the RecyclerView has bound one row per question, answers rows as a user does (radio
 * list, checkboxes, typed number and text, date picker, document picker), then checks the answers
 * held in static arrays of SurveyAdapter and SurveyViewActivity and in what the server records on
 * submit. Survey 21 holds six questions in a fixed order: single choice, multiple choice, number,
 * text, date and file upload. answerAllBut relies on that order. Survey 22 has no questions, and
 * openSurveyOf adds survey 23 built from question objects. The tall screen configuration keeps
 * every row laid out, so rows can be read by child index.
 */
package com.pridevio.gyroscopeinternational;

import static com.pridevio.gyroscopeinternational.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.adapter.SurveyAdapter;
import server.SchoolServer;

/** A tall screen, so that every question row is bound as the user would scroll to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SurveyViewActivityTest {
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
     * Builds the intent the way the launching screen would, with the survey id and a title.
     */
    static SurveyViewActivity openSurvey(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyViewActivity.class)
                .putExtra("detailsid", id).putExtra("Surveytitle", "Parents Survey");
        return Robolectric.buildActivity(SurveyViewActivity.class, intent).setup().get();
    }

    /**
     * Survey 21 has six questions, hence six rows by default.
     */
    static RecyclerView questions(SurveyViewActivity activity) throws InterruptedException {
        return questions(activity, 6);
    }

    static RecyclerView questions(SurveyViewActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_subsurveys);
        // Waiting for the exact child count ensures every row is bound before a test reads rows by
        // index.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    /** Opens survey 23 of the stand-in school, made of these questions. */
    private SurveyViewActivity openSurveyOf(JSONObject... questions) throws Exception {
        // Appends survey "23" for school "7" to the server's survey list, so it is served like any
        // other survey.
        server.data.getJSONArray("surveys").put(new JSONObject().put("survey_title_id", "23").put("school_id", "7")
                .put("questions", new JSONArray(java.util.Arrays.asList(questions))));
        return openSurvey("23");
    }

    /**
     * field_type picks the row's input; in these tests 2 gives a checkbox list and 6 an upload
     * row.
     */
    private static JSONObject question(int id, int fieldType, JSONArray options) throws Exception {
        return new JSONObject().put("id", id).put("field_type", fieldType).put("question_title", "Question " + id).put("options", options);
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
        // An upload row starts with a "No File" label until a file is picked.
        assertEquals("No File", ((TextView) ((LinearLayout) upload.findViewById(R.id.linearMain)).getChildAt(0)).getText().toString());
    }

    @Test
    public void emptySurveySaysNoQuestions() throws Exception {
        openSurvey("22");
        idleUntil(() -> "No surveys questions available".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Focus is taken before typing and dropped after, as in a real edit, so a listener that saves
     * on focus change also sees the text.
     */
    private static void type(View row, String text) {
        EditText field = row.findViewById(R.id.enterinputvalue);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    /**
     * Clicks every checkbox whose label matches, so calling it twice for one option toggles the
     * box back off.
     */
    private static void tick(View row, String option) {
        LinearLayout boxes = row.findViewById(R.id.linearMain);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (((CheckBox) boxes.getChildAt(i)).getText().toString().equals(option)) {
                boxes.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Writes a small file to the cache directory; its Base64 form is what the adapter is expected
     * to store.
     */
    private static File consentForm() throws Exception {
        File form = new File(RuntimeEnvironment.getApplication().getCacheDir(), "consent.pdf");
        Files.write(form.toPath(), "signed consent".getBytes(StandardCharsets.UTF_8));
        return form;
    }

    /** Answers every question of survey 21 as the user does, but the one at skipped. */
    private static void answerAllBut(SurveyViewActivity activity, RecyclerView list, int skipped) throws Exception {
        // Passing -1 answers every question; the single choice picks option index 1, which is
        // "Car".
        if (skipped != 0) {
            ListView options = list.getChildAt(0).findViewById(R.id.list_item);
            options.getChildAt(1).performClick();
        }
        if (skipped != 1) {
            tick(list.getChildAt(1), "Music");
            tick(list.getChildAt(1), "Chess");
        }
        if (skipped != 2) {
            type(list.getChildAt(2), "2");
        }
        if (skipped != 3) {
            type(list.getChildAt(3), "More sports");
        }
        if (skipped != 4) {
            list.getChildAt(4).findViewById(R.id.dateselection).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so 2 is March; the row then shows "05/03/2025"
            // and the stored answer is "2025-03-05".
            picker.updateDate(2025, 2, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        if (skipped != 5) {
            // The file result is delivered against the picker intent, and the plain
            // started-activity queue is then drained so that a later wait for the next started
            // screen does not find the picker.
            shadowOf(activity).receiveResult(openPicker(activity, list.getChildAt(5)), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(consentForm())));
            shadowOf(activity).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an upload row's button, with the storage permission granted, and returns the file picker. */
    private static Intent openPicker(SurveyViewActivity activity, View row) {
        // Granting storage access first makes the button open the document picker instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row.findViewById(R.id.uploadfile).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        return picker;
    }

    @Test
    public void everyQuestionTypeTakesItsAnswer() throws Exception {
        SurveyViewActivity activity = openSurvey("21");
        RecyclerView list = questions(activity);
        answerAllBut(activity, list, -1);
        ListView options = list.getChildAt(0).findViewById(R.id.list_item);
        // Single, number, text, date and file answers are indexed by question position;
        // multiAnswers is indexed by question and then option, so Music sits at slot 0 and Chess
        // at slot 2.
        assertEquals("Car", SurveyAdapter.answers[0]);
        assertTrue(((RadioButton) options.getChildAt(1)).isChecked());
        assertEquals("Music", SurveyViewActivity.multiAnswers[1][0]);
        assertEquals("Chess", SurveyViewActivity.multiAnswers[1][2]);
        assertEquals("2", SurveyAdapter.numbers[2]);
        assertEquals("More sports", SurveyAdapter.texts[3]);
        assertEquals("05/03/2025", ((TextView) list.getChildAt(4).findViewById(R.id.dateselection)).getText().toString());
        assertEquals("2025-03-05", SurveyAdapter.dates[4]);
        assertEquals("consent.pdf", SurveyAdapter.tv.getText().toString());
        // DEFAULT Base64 flags match the stored string, including any line breaks that encoding
        // adds.
        assertEquals(android.util.Base64.encodeToString("signed consent".getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT), SurveyAdapter.files[5]);
    }

    @Test
    public void submitSendsTheAnswersByTypeAndOpensHome() throws Exception {
        SurveyViewActivity activity = openSurvey("21");
        answerAllBut(activity, questions(activity), -1);
        activity.findViewById(R.id.submit).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridActivity.class.getName(), home.getComponent().getClassName());
        // Home starts a new task in place of this one, so the survey is not left to submit again.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // Answers are grouped by type and keyed by question id; ids 211 to 216 follow the row
        // order of survey 21.
        JSONObject sent = server.data.getJSONArray("survey_answers").getJSONObject(0);
        assertEquals("101", sent.getString("student_id"));
        assertEquals("Car", sent.getJSONObject("single_answer").getString("211"));
        assertEquals("Music,Chess", sent.getJSONObject("multi_answer").getString("212"));
        assertEquals("2", sent.getJSONObject("number_answer").getString("213"));
        assertEquals("More sports", sent.getJSONObject("inputbox_answer").getString("214"));
        assertEquals("2025-03-05", sent.getJSONObject("date_answer").getString("215"));
        assertEquals("signed consent", new String(android.util.Base64.decode(sent.getJSONObject("file").getString("216"), android.util.Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void submitWithABlankQuestionSendsNothing() throws Exception {
        SurveyViewActivity activity = openSurvey("21");
        // Skipping question 3 leaves the text answer blank, which must block the submit.
        answerAllBut(activity, questions(activity), 3);
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please Answer all the Survey Questions to Submit", ShadowToast.getTextOfLatestToast());
        // Idling for two seconds gives any delayed send time to run before the server is checked
        // for nothing sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(new JSONArray().toString(), server.data.getJSONArray("survey_answers").toString());
    }

    @Test
    public void fileReceivedOfflineIsNoAnswer() throws Exception {
        SurveyViewActivity activity = openSurvey("21");
        RecyclerView list = questions(activity);
        answerAllBut(activity, list, 5);
        // Opens the picker for row 5 while online, then goes offline before the result arrives.
        Intent picker = openPicker(activity, list.getChildAt(5));
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(consentForm())));
        // The file is rejected while offline, and after going back online the submit still refuses
        // because question 5 has no answer.
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(online);
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please Answer all the Survey Questions to Submit", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.data.getJSONArray("survey_answers").length());
    }

    @Test
    public void questionWithMoreThanTwentyFiveOptionsShowsThemAll() throws Exception {
        // Thirty options, so the multi-choice row is tested beyond twenty-five boxes, and the last
        // box records at slot 29.
        JSONArray options = new JSONArray();
        for (int n = 1; n <= 30; n++) {
            options.put("Option " + n);
        }
        RecyclerView list = questions(openSurveyOf(question(231, 2, options)), 1);
        LinearLayout boxes = list.getChildAt(0).findViewById(R.id.linearMain);
        assertEquals(30, boxes.getChildCount());
        tick(list.getChildAt(0), "Option 30");
        assertEquals("Option 30", SurveyViewActivity.multiAnswers[0][29]);
    }

    @Test
    public void eachUploadKeepsItsOwnFileWhenRowsAreBoundAgain() throws Exception {
        // Two upload questions; rebinding the rows three times must not make them share one file
        // slot or label.
        SurveyViewActivity activity = openSurveyOf(question(231, 6, new JSONArray()), question(232, 6, new JSONArray()));
        RecyclerView list = questions(activity, 2);
        for (int i = 0; i < 3; i++) {
            list.getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(activity).receiveResult(openPicker(activity, list.getChildAt(0)), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(consentForm())));
        assertEquals(android.util.Base64.encodeToString("signed consent".getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT), SurveyAdapter.files[0]);
        // A single space marks an unanswered slot, so the second upload stays empty.
        assertEquals(" ", SurveyAdapter.files[1]);
        LinearLayout labels = list.getChildAt(0).findViewById(R.id.linearMain);
        assertEquals("consent.pdf", ((TextView) labels.getChildAt(labels.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void uncheckingABoxClearsItsAnswer() throws Exception {
        RecyclerView list = questions(openSurvey("21"));
        // Ticking Robotics twice turns it on and then off, and turning it off puts its slot back
        // to " ".
        tick(list.getChildAt(1), "Robotics");
        assertEquals("Robotics", SurveyViewActivity.multiAnswers[1][1]);
        tick(list.getChildAt(1), "Robotics");
        assertEquals(" ", SurveyViewActivity.multiAnswers[1][1]);
    }

    @Test
    public void uploadWithoutStoragePermissionAsksForIt() throws Exception {
        SurveyViewActivity activity = openSurvey("21");
        // Without the permission, tapping upload asks for it with request code 123; Robolectric
        // records that request as a started activity with the REQUEST_PERMISSIONS action, and no
        // document picker follows it.
        questions(activity).getChildAt(5).findViewById(R.id.uploadfile).performClick();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The permission results are passed in directly to check the toast for each answer.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }
}
