/*
 * Shows one survey, collects its answers and sends them to the server. onCreate reads the stored
 * school, class and student ids from the first row of a local SQLite table, wires the submit
 * button and, when online, requests the questions. loadSurveyQuestions turns the reply into
 * SurveyItem rows for a RecyclerView and fills the static option grids. Most answers live in
 * static arrays on SurveyAdapter, indexed by question position; onActivityResult fills these for
 * file questions and the submit handler reads them back. Submit groups answers by field type and
 * refuses to send while any question of a type the survey contains is empty; otherwise it calls
 * saveSurveyAnswer, which opens GridActivity on success.
 */
package com.pridevio.gyroscopeinternational;

import app.attrs.ApiStringListener;

import app.attrs.NetworkChecker;
import app.util.PermissionHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiCallWithHeaders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.model.SurveyItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.SurveyAdapter;

/**
 * The Range lint check is suppressed for the whole class because every getColumnIndex result is
 * passed straight into getString, and lint flags that since getColumnIndex can return -1.
 */
@SuppressLint("Range")
public class SurveyViewActivity extends BaseActivity {
    /**
     * Ids sent with the requests. School, class and student ids come from the local SchoolParent
     * row in onCreate and stay null if that read fails. surveyTitleId is the "detailsid" intent
     * extra.
     */
    String studentId, classId, schoolId, surveyTitleId;
    String muteFlag = "";
    String loginFlag = "";
    /**
     * Holds the option count of the last type 2 question parsed by loadSurveyQuestions, because
     * each such question overwrites it.
     */
    public static int optionCount;
    String studentName = "";
    String userEmail = "";
    Button submitButton;
    /**
     * Opened in onCreate only to read the stored ids, and closed in the same finally block, so it
     * stays closed for the rest of the activity's life.
     */
    SQLiteDatabase database;
    String databasePath;
    ActionBar actionBar;

    RecyclerView recyclerView;
    /**
     * Parsed questions in server order. A position here is the index used for SurveyAdapter's
     * answer arrays and for the grids below. These line up only while every server entry has a
     * field type from 1 to 6, since other types add no item but still count in questionCount.
     */
    ArrayList<SurveyItem> questions;
    SurveyAdapter surveyAdapter;

    /**
     * Reset to 0 on each submit and set to 1 when any field type the survey contains still has an
     * empty answer; a value of 1 blocks the request.
     */
    int missingAnswer = 0;
    /**
     * Maps question id to Base64 file content and is sent unchanged as the "file" member. Only
     * onActivityResult fills it; the submit loop never writes to it.
     */
    JSONObject fileAnswers;
    /**
     * Per-type answer states used by submit. 1 means the last question of that type seen in the
     * loop was empty, or none was seen; 2 means it was answered. Only the value left by the last
     * question of a type survives the loop.
     */
    int singleAnswerState = 0;
    int multiAnswerState = 0;
    int numberAnswerState = 0;
    int inputAnswerState = 0;
    int dateAnswerState = 0;
    int fileAnswerState = 0;
    int pendingFlag = 0;
    public static int usableHeight = 140;

    /**
     * Set to 1 during submit as soon as any question of that type is empty. Unlike the states
     * above, a later answered question of the same type cannot clear it.
     */
    int singleEmptyFlag = 0;
    int multiEmptyFlag = 0;
    int numberEmptyFlag = 0;
    int inputEmptyFlag = 0;
    int dateEmptyFlag = 0;
    int fileEmptyFlag = 0;

    // set to 2 once the survey contains a question of that field type
    int hasSingleQuestions = 0;
    int hasMultiQuestions = 0;
    int hasNumberQuestions = 0;
    int hasInputQuestions = 0;
    int hasDateQuestions = 0;
    int hasFileQuestions = 0;

    /**
     * Scratch lists refilled while parsing; each is cleared before the options of the next
     * question of its kind are added and handed to that question's SurveyItem.
     */
    ArrayList<String> singleOptionList;
    ArrayList<String> multiOptionList;
    ArrayList<String> extraList;
    /**
     * Grids indexed as [question index][option slot] and sized in loadSurveyQuestions. Rows of
     * type 1 and 2 questions are padded with " " past their last option. In multiAnswers, " "
     * marks an option not chosen, which submit skips. Rows of other types are left null.
     */
    public static String[][] singleOptions;
    public static String[][] multiOptions;
    public static String[][] multiAnswers;
    ArrayList<String> otherOptionList;
    /**
     * Length of the server's question_list, and the bound of every per-question loop in this
     * class.
     */
    public static int questionCount;

    /**
     * Name of the local database file, which is also the name of the table queried in onCreate.
     * databaseDir is filled in onCreate from the app's data directory.
     */
    private static String databaseName = "SchoolParent", databaseDir = "";
    /**
     * Sends the assembled answers and, after the loader delay, either leaves for GridActivity on
     * success or stays on this screen with a toast so the user can try again.
     */
    private void saveSurveyAnswer(JSONObject json) {
        // The JSON carries school_id, student_id, survey_title_id and one object per answer kind,
        // all built by the submit handler.
        ApiCallWithHeaders saveApi = new ApiCallWithHeaders(this, json, ApiConfig.getBaseUrl() + "saveSurveyAnswer.php", new ApiStringListener() {
            @Override
            public void onResult(final String response) {
                // new Handler() binds to the looper of the thread running onResult, so this
                // callback has to arrive on a thread that has one. The delay comes from the
                // loader_delay string resource and must parse as a long.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            Log.e("getsurveysaveanser", jsonResponse.toString());
                            // A response that lacks status or message throws here and ends in the
                            // catch, which dismisses the loader without showing any toast.
                            String status = String.valueOf(jsonResponse.getString("status"));
                            String message = jsonResponse.getString("message");

                            if (status.equals("success")) {
                                progressLoader.dismiss();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                // NEW_TASK together with CLEAR_TASK starts GridActivity in a fresh
                                // task and finishes this activity and everything beneath it, so
                                // back cannot return to the submitted survey.
                                Intent intent = new Intent(getApplicationContext(), GridActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // Any status other than "success" leaves the screen and all
                                // entered answers as they are, so pressing submit again resends
                                // the same data.
                                Toast.makeText(getApplicationContext(), "failed try again later", Toast.LENGTH_LONG).show();
                                progressLoader.dismiss();
                            }
                        } catch (JSONException e) {
                            progressLoader.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, Long.parseLong(getString(R.string.loader_delay)));
            }
        });
        saveApi.execute();
    }

    /**
     * Requests the questions for the survey named in json. After the loader delay it rebuilds the
     * question list, the static option grids and a new SurveyAdapter. A JSON error stops parsing
     * at the point where it happened and only dismisses the loader.
     */
    private void loadSurveyQuestions(JSONObject json) {

        // ApiCallWithHeaders sends json to surveyQuestions.php under the configured base URL, and
        // the raw body comes back to onResult as a string.
        ApiCallWithHeaders questionsApi = new ApiCallWithHeaders(this, json, ApiConfig.getBaseUrl() + "surveyQuestions.php", new ApiStringListener() {
            @Override
            public void onResult(final String response) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            Log.e("getsurveyquestions", jsonResponse.toString());
                            String status = String.valueOf(jsonResponse.getString("status"));
                            // The list is emptied before the status is checked, so a failure reply
                            // also leaves no questions behind.
                            questions.clear();
                            if (status.equals("success")) {
                                // A success reply without question_list builds nothing, leaves the
                                // views as they were and only dismisses the loader below.
                                if (jsonResponse.has("question_list")) {
                                    JSONArray jsonArray = jsonResponse.getJSONArray("question_list");
                                    // isNull(0) is also true for an empty array, so a reply of []
                                    // takes this branch and hides both the list and the submit
                                    // button.
                                    if (jsonArray.isNull(0)) {
                                        Toast.makeText(getApplicationContext(), "No surveys questions available", Toast.LENGTH_LONG).show();
                                        recyclerView.setVisibility(View.GONE);
                                        submitButton.setVisibility(View.GONE);
                                    } else {
                                        submitButton.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // Fixed here for the whole screen; submit and
                                        // onActivityResult loop this many times over questions and
                                        // the answer arrays.
                                        questionCount = jsonArray.length();
                                        Log.e("fieldtypecount", String.valueOf(questionCount));
                                        // Each row holds 25 options, or as many as the longest
                                        // question has.
                                        int optionSlots = 25;
                                        // This first pass only sizes the grids. Example: option
                                        // counts of 3, 40 and 0 give 40 slots, while counts that
                                        // are all 25 or fewer keep 25. A missing options array
                                        // counts as 0 here.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONArray options = jsonArray.getJSONObject(i).optJSONArray("options");
                                            optionSlots = Math.max(optionSlots, options == null ? 0 : options.length());
                                        }
                                        // New grids are made on each load, so any choices held in
                                        // multiAnswers from an earlier load are dropped.
                                        multiOptions = new String[questionCount][optionSlots];
                                        singleOptions = new String[questionCount][optionSlots];
                                        multiAnswers = new String[questionCount][optionSlots];
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // Each entry needs id, survey_title_id, question_title
                                            // and an integer field_type. A missing one throws, and
                                            // questions keeps only the items built before it.
                                            String id = String.valueOf(jsonArray.getJSONObject(i).getInt("id"));
                                            String survey_title_id = (jsonArray.getJSONObject(i).getString("survey_title_id"));
                                            String question_title = (jsonArray.getJSONObject(i).getString("question_title"));
                                            // The type is compared as text below. Field types
                                            // other than 1 to 6 add no SurveyItem, though they
                                            // still count in questionCount.
                                            String field_type = String.valueOf(jsonArray.getJSONObject(i).getInt("field_type"));

                                            // Type 1 questions keep their option texts both in the
                                            // singleOptions grid row and in the item.
                                            if (field_type.equals("1")) {
                                                hasSingleQuestions = 2;
                                                singleOptionList.clear();
                                                // Unlike the sizing pass, this branch requires an
                                                // options array; without one it throws and parsing
                                                // stops.
                                                JSONArray options = jsonObject.getJSONArray("options");
                                                Log.e("place", String.valueOf(options.length()));
                                                // Example with 3 options and 25 slots: slots 0 to 2
                                                // end with the option texts and slots 3 to 24 keep "
                                                // ".
                                                for (int j = 0; j < optionSlots; j++) {
                                                    singleOptions[i][j] = " ";
                                                }
                                                for (int k = 0; k < options.length(); k++) {
                                                    String options_list = options.getJSONObject(k).getString("selection_option");
                                                    singleOptions[i][k] = options_list;
                                                    singleOptionList.add(options_list);
                                                }
                                                SurveyItem surveyItem = new SurveyItem();
                                                surveyItem.setSurveyTitleId(survey_title_id);
                                                surveyItem.setQuestionTitle(question_title);
                                                surveyItem.setId(id);
                                                surveyItem.setFieldType(field_type);
                                                surveyItem.setSingleOptions(singleOptionList);
                                                questions.add(surveyItem);
                                            }
                                            // Type 2 also resets the question's multiAnswers row
                                            // to " ", the value submit treats as not chosen, so
                                            // every row of this type is non-null before submit
                                            // reads it.
                                            if (field_type.equals("2")) {
                                                hasMultiQuestions = 2;
                                                multiOptionList.clear();
                                                JSONArray options = jsonObject.getJSONArray("options");
                                                // optionCount is static, so after the loop it holds
                                                // the option count of the last type 2 question in
                                                // the list.
                                                optionCount = options.length();
                                                for (int j = 0; j < optionSlots; j++) {
                                                    multiOptions[i][j] = " ";
                                                    multiAnswers[i][j] = " ";
                                                }
                                                for (int k = 0; k < options.length(); k++) {
                                                    String options_list = options.getJSONObject(k).getString("selection_option");
                                                    multiOptions[i][k] = options_list;
                                                    Log.e("zvalue", options_list + i + k + multiOptions[i][k]);
                                                    multiOptionList.add(options_list);
                                                }
                                                SurveyItem surveyItem = new SurveyItem();
                                                surveyItem.setSurveyTitleId(survey_title_id);
                                                surveyItem.setQuestionTitle(question_title);
                                                surveyItem.setId(id);
                                                surveyItem.setFieldType(field_type);
                                                surveyItem.setMultiOptions(multiOptionList);
                                                questions.add(surveyItem);
                                            }
                                            // Types 3 to 6 share one item shape. Each only raises
                                            // its own has...Questions flag, and its options go
                                            // into otherOptionList without touching any grid.
                                            if (field_type.equals("3") || field_type.equals("4") || field_type.equals("5") || field_type.equals("6")) {
                                                if (field_type.equals("3")) {
                                                    hasNumberQuestions = 2;
                                                }
                                                if (field_type.equals("4")) {
                                                    hasInputQuestions = 2;
                                                }
                                                if (field_type.equals("5")) {
                                                    hasDateQuestions = 2;
                                                }
                                                if (field_type.equals("6")) {
                                                    hasFileQuestions = 2;
                                                }
                                                otherOptionList.clear();
                                                JSONArray options = jsonObject.getJSONArray("options");
                                                for (int k = 0; k < options.length(); k++) {
                                                    String options_list = options.getJSONObject(k).getString("selection_option");
                                                    otherOptionList.add(options_list);
                                                }
                                                SurveyItem surveyItem = new SurveyItem();
                                                surveyItem.setSurveyTitleId(survey_title_id);
                                                surveyItem.setQuestionTitle(question_title);
                                                surveyItem.setId(id);
                                                surveyItem.setFieldType(field_type);
                                                surveyItem.setOtherOptions(otherOptionList);
                                                questions.add(surveyItem);
                                            }
                                        }

                                        // The layout manager and adapter are set only after the
                                        // loop finishes, so the adapter is built over the complete
                                        // list.
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(SurveyViewActivity.this, RecyclerView.VERTICAL, false);
                                        recyclerView.setLayoutManager(layoutManager);

                                        Log.e("subsurveys_Array", String.valueOf((questions.size())));

                                        // The adapter receives the position-aligned questions, the
                                        // three ids, questionCount and the multiOptions grid.
                                        surveyAdapter = new SurveyAdapter(getApplicationContext(), questions, schoolId, classId, studentId,questionCount, multiOptions);

                                        recyclerView.setAdapter(surveyAdapter);
                                    }
                                }
                                // A success reply with question_list dismisses the loader here,
                                // whether or not it had questions.
                                progressLoader.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(), "no data found", Toast.LENGTH_LONG).show();
                                progressLoader.dismiss();
                            }
                        } catch (JSONException e) {
                            progressLoader.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, Long.parseLong(getString(R.string.loader_delay)));
            }
        });
        questionsApi.execute();
    }

    /**
     * Reads the whole content behind imageUri through the content resolver and returns it as
     * Base64 with Android's DEFAULT flags, which break the output into lines. Any failure returns
     * "", including a stream that cannot be opened, because reading a null stream throws inside
     * the try.
     */
    public String imageToBase64(Uri imageUri) {
        String encodeImagePath = "";
        imageUri.toString();
        try (InputStream stream = getApplicationContext().getContentResolver().openInputStream(imageUri)) {
            encodeImagePath = android.util.Base64.encodeToString(readImageStream(stream), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeImagePath;
    }

    /**
     * Same as imageToBase64, but reads through readPdfStream, which reads the same way. Only
     * request code 3 uses it.
     */
    public String pdfToBase64(Uri pdfUri) {
        String encodepdfPath = "";
        pdfUri.toString();
        try (InputStream stream = getApplicationContext().getContentResolver().openInputStream(pdfUri)) {
            encodepdfPath = android.util.Base64.encodeToString(readPdfStream(stream), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodepdfPath;
    }

    /**
     * Same encoding again, through readFileStream; request code 4 uses it.
     */
    public String fileToBase64(Uri fileUri) {
        String encodeFilePath = "";
        fileUri.toString();
        try (InputStream stream = getApplicationContext().getContentResolver().openInputStream(fileUri)) {
            encodeFilePath = android.util.Base64.encodeToString(readFileStream(stream), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodeFilePath;
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. A
     * 2500-byte stream typically takes reads of 1024, 1024 and 452 bytes. The caller's
     * try-with-resources closes the stream; this method does not.
     */
    public byte[] readImageStream(InputStream stream) throws IOException {

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = stream.read(buffer)) != -1; ) {
            bo.write(buffer, 0, len);
        }
        return bo.toByteArray();
    }

    /**
     * Identical to readImageStream: chunks of up to 1024 bytes until -1, and the caller closes the
     * stream.
     */
    public byte[] readPdfStream(InputStream stream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = stream.read(buffer)) != -1; ) {
            bo.write(buffer, 0, len);
        }
        return bo.toByteArray();
    }


    /**
     * Identical to readImageStream; the full content is returned as one array, so the whole file
     * is held in memory.
     */
    public byte[] readFileStream(InputStream stream) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = stream.read(buffer)) != -1; ) {
            bo.write(buffer, 0, len);
        }
        return bo.toByteArray();
    }

    /**
     * Adapter position of the most recent file pick. It is set from the filePosition field that
     * matches the request code before the files slot is written.
     */
    int currentQuestionIndex = 0;

    /**
     * Receives picked files. Request codes 1 to 6 each pair with one upload index and one label
     * view on SurveyAdapter, and the chosen content is stored Base64-encoded in files at
     * that index.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick skips all of this.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // With RESULT_OK and these codes, data must be non-null and carry a URI.
                Uri uri = data.getData();
                String uriString1 = uri.toString();
                String pdfName1 = null;

                File myFile = new File(uriString1);

                if (uriString1.startsWith("content://")) {
                    Cursor cursor1 = null;
                    try {
                        cursor1 = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        // An empty or missing result leaves pdfName1 null.
                        if (cursor1 != null && cursor1.moveToFirst()) {
                            pdfName1 = cursor1.getString(cursor1.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", pdfName1 + SurveyAdapter.filePosition);
                        }
                    } finally {
                        cursor1.close();
                    }
                } else if (uriString1.startsWith("file://")) {
                    pdfName1 = myFile.getName();
                    Log.d("pdfFilenameeeee>>>>  ", pdfName1);
                }
                currentQuestionIndex = SurveyAdapter.filePosition;
                // This log call does an encoding of its own, so the content is read once for the
                // log and again for the slot when online.
                Log.e("ConvertedDATA", imageToBase64(uri));
                // The encoded content goes into the slot only when online; an offline pick
                // leaves the slot, the label and fileAnswers unchanged.
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyAdapter.files[SurveyAdapter.filePosition] = imageToBase64(uri);
                    SurveyAdapter.tv.setText(pdfName1);
                    try {
                        // Every question is scanned, not only the picked one, so all type 6
                        // questions with a filled slot are written into fileAnswers again.
                        for (int i = 0; i < questionCount; i++) {
                            String fieldType1 = questions.get(i).getFieldType();
                            String question_id = questions.get(i).getId();
                            if (fieldType1.equals("6")) {
                                fileAnswerState = 1;
                                // The index test always holds here because currentQuestionIndex
                                // was just assigned from filePosition, so every type 6
                                // question with a filled slot is written again under its question
                                // id. Each files entry for a type 6 question must be
                                // non-null, since only JSONException is caught.
                                if (!SurveyAdapter.files[i].equals(" ") && !SurveyAdapter.files[i].equals("") && SurveyAdapter.filePosition == currentQuestionIndex) {
                                    // put replaces any earlier value under the same id, so picking
                                    // a new file for a question keeps only the newest content.
                                    fileAnswers.put(String.valueOf(question_id), SurveyAdapter.files[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
            // Code 2 pairs with filePosition2 and the tv2 label; otherwise it behaves exactly like
            // code 1.
            if (requestCode == 2) {
                Uri uri = data.getData();
                String uriString2 = uri.toString();
                String pdfName2 = null;

                File myFile = new File(uriString2);

                if (uriString2.startsWith("content://")) {
                    Cursor cursor2 = null;
                    try {
                        cursor2 = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor2 != null && cursor2.moveToFirst()) {
                            pdfName2 = cursor2.getString(cursor2.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", pdfName2 + SurveyAdapter.filePosition2);
                        }
                    } finally {
                        cursor2.close();
                    }
                } else if (uriString2.startsWith("file://")) {
                    pdfName2 = myFile.getName();
                    Log.d("pdfFilenameeeee>>>>  ", pdfName2);
                }
                // Taken before the slot is written, so the position test in the loop below
                // compares filePosition2 with itself.
                currentQuestionIndex = SurveyAdapter.filePosition2;
                Log.e("ConvertedDATA", imageToBase64(uri));
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyAdapter.files[SurveyAdapter.filePosition2] = imageToBase64(uri);
                    SurveyAdapter.tv2.setText(pdfName2);
                    try {
                        for (int i = 0; i < questionCount; i++) {
                            String fieldType2 = questions.get(i).getFieldType();
                            String question_id = questions.get(i).getId();
                            if (fieldType2.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyAdapter.files[i].equals(" ") && !SurveyAdapter.files[i].equals("") && SurveyAdapter.filePosition2 == currentQuestionIndex) {
                                    fileAnswers.put(String.valueOf(question_id), SurveyAdapter.files[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }


            }
            // Code 3 pairs with filePosition3 and tv3 and encodes through pdfToBase64, which
            // yields the same Base64 form as the image path.
            if (requestCode == 3) {
                Uri uri = data.getData();
                String uriString3 = uri.toString();
                String pdfName3 = null;

                File myFile = new File(uriString3);

                if (uriString3.startsWith("content://")) {
                    Cursor cursor3 = null;
                    try {
                        cursor3 = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor3 != null && cursor3.moveToFirst()) {
                            pdfName3 = cursor3.getString(cursor3.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", pdfName3 + SurveyAdapter.filePosition3);
                        }
                    } finally {
                        cursor3.close();
                    }
                } else if (uriString3.startsWith("file://")) {
                    pdfName3 = myFile.getName();
                    Log.d("pdfFilenameeeee>>>>  ", pdfName3);
                }
                currentQuestionIndex = SurveyAdapter.filePosition3;
                Log.e("ConvertedDATA", pdfToBase64(uri));
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyAdapter.files[SurveyAdapter.filePosition3] = pdfToBase64(uri);
                    SurveyAdapter.tv3.setText(pdfName3);
                    try {
                        for (int i = 0; i < questionCount; i++) {
                            String fieldType3 = questions.get(i).getFieldType();
                            String question_id = questions.get(i).getId();
                            if (fieldType3.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyAdapter.files[i].equals(" ") && !SurveyAdapter.files[i].equals("") && SurveyAdapter.filePosition3 == currentQuestionIndex) {
                                    fileAnswers.put(String.valueOf(question_id), SurveyAdapter.files[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }


            }
            // Code 4 pairs with filePosition4 and tv4 and encodes through fileToBase64.
            if (requestCode == 4) {
                Uri uri = data.getData();
                String uriString4 = uri.toString();
                String pdfName4 = null;

                File myFile = new File(uriString4);

                if (uriString4.startsWith("content://")) {
                    Cursor cursor4 = null;
                    try {
                        cursor4 = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor4 != null && cursor4.moveToFirst()) {
                            pdfName4 = cursor4.getString(cursor4.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", pdfName4 + SurveyAdapter.filePosition4);
                        }
                    } finally {
                        cursor4.close();
                    }
                } else if (uriString4.startsWith("file://")) {
                    pdfName4 = myFile.getName();
                    Log.d("pdfFilenameeeee>>>>  ", pdfName4);
                }
                currentQuestionIndex = SurveyAdapter.filePosition4;
                Log.e("ConvertedDATA", fileToBase64(uri));
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyAdapter.files[SurveyAdapter.filePosition4] = fileToBase64(uri);
                    SurveyAdapter.tv4.setText(pdfName4);
                    try {
                        for (int i = 0; i < questionCount; i++) {
                            String fieldType4 = questions.get(i).getFieldType();
                            String question_id = questions.get(i).getId();
                            if (fieldType4.equals("6")) {
                                fileAnswerState = 1;
                                // As in the other codes, a type 6 slot holding " " or "" is
                                // skipped, so that question keeps any value already in
                                // fileAnswers.
                                if (!SurveyAdapter.files[i].equals(" ") && !SurveyAdapter.files[i].equals("") && SurveyAdapter.filePosition4 == currentQuestionIndex) {
                                    fileAnswers.put(String.valueOf(question_id), SurveyAdapter.files[i]);

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }


            }
            // Code 5 pairs with filePosition5 and tv5 and encodes through imageToBase64.
            if (requestCode == 5) {
                Uri uri = data.getData();
                String uriString5 = uri.toString();
                String pdfName5 = null;

                File myFile = new File(uriString5);

                if (uriString5.startsWith("content://")) {
                    Cursor cursor5 = null;
                    try {
                        cursor5 = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor5 != null && cursor5.moveToFirst()) {
                            pdfName5 = cursor5.getString(cursor5.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", pdfName5 + SurveyAdapter.filePosition5);
                        }
                    } finally {
                        cursor5.close();
                    }
                } else if (uriString5.startsWith("file://")) {
                    pdfName5 = myFile.getName();
                    Log.d("pdfFilenameeeee>>>>  ", pdfName5);
                }
                currentQuestionIndex = SurveyAdapter.filePosition5;
                Log.e("ConvertedDATA", imageToBase64(uri));
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyAdapter.files[SurveyAdapter.filePosition5] = imageToBase64(uri);
                    SurveyAdapter.tv5.setText(pdfName5);
                    try {
                        // Only code 5 starts fileAnswers afresh. After it, the object holds just
                        // the type 6 questions whose files slot is filled at this moment, while
                        // the other codes add to what is already there.
                        fileAnswers = new JSONObject();
                        for (int i = 0; i < questionCount; i++) {
                            String fieldType5 = questions.get(i).getFieldType();
                            String question_id = questions.get(i).getId();
                            if (fieldType5.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyAdapter.files[i].equals(" ") && !SurveyAdapter.files[i].equals("") && SurveyAdapter.filePosition5 == currentQuestionIndex) {
                                    fileAnswers.put(String.valueOf(question_id), SurveyAdapter.files[i]);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }


            }
            // Code 6 pairs with filePosition6 and tv6 and encodes through imageToBase64.
            if (requestCode == 6) {
                Uri uri = data.getData();
                String uriString6 = uri.toString();
                String pdfName6 = null;

                File myFile = new File(uriString6);

                if (uriString6.startsWith("content://")) {
                    Cursor cursor6 = null;
                    try {
                        cursor6 = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor6 != null && cursor6.moveToFirst()) {
                            pdfName6 = cursor6.getString(cursor6.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", pdfName6 + SurveyAdapter.filePosition6);
                        }
                    } finally {
                        cursor6.close();
                    }
                } else if (uriString6.startsWith("file://")) {
                    pdfName6 = myFile.getName();
                    Log.d("pdfFilenameeeee>>>>  ", pdfName6);
                }
                currentQuestionIndex = SurveyAdapter.filePosition6;
                Log.e("ConvertedDATA", imageToBase64(uri));
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    // The slot is written before the loop, so the question just picked is already
                    // included when fileAnswers is rebuilt below.
                    SurveyAdapter.files[SurveyAdapter.filePosition6] = imageToBase64(uri);
                    SurveyAdapter.tv6.setText(pdfName6);
                    try {
                        for (int i = 0; i < questionCount; i++) {
                            String fieldType6 = questions.get(i).getFieldType();
                            String question_id = questions.get(i).getId();
                            if (fieldType6.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyAdapter.files[i].equals(" ") && !SurveyAdapter.files[i].equals("") && SurveyAdapter.filePosition6 == currentQuestionIndex) {
                                    fileAnswers.put(String.valueOf(question_id), SurveyAdapter.files[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }


            }
        }

    }

    /**
     * The order of setup matters. The id fields and lists are filled before the submit listener is
     * attached and before the question request starts, because both of those read schoolId and
     * write into questions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveyview_edit);
        // getSupportActionBar must return an action bar here, so the activity's theme has to
        // provide one; the calls below dereference it directly.
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setTitle("Survey");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        // Placeholder until loadSurveyQuestions replaces it with a [questionCount][25 or more] array.
        multiOptions = new String[100][100];

        // usableHeight replaces its default of 140 with a twelfth of the display height in pixels.
        // For example, a height of 1920 gives 160.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        usableHeight = displayHeight / 12;
        Log.e("usableHeight", String.valueOf(usableHeight));

        // Each activity instance starts with an empty file answer object, which onActivityResult
        // then fills.
        fileAnswers = new JSONObject();

        Cursor cursorDetails = null;
        try {
            // The file lives at the app's data directory plus /databases/SchoolParent.
            // openOrCreateDatabase creates an empty file if none exists; the query then throws and
            // the catch leaves the ids null.
            databaseDir = getApplicationInfo().dataDir + "/databases/";
            databasePath = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            cursorDetails = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            // Only the first row is read. With no rows, moveToFirst returns false and the next
            // getString throws; the catch then leaves the ids null and the email and name as "".
            cursorDetails.moveToFirst();
            userEmail = cursorDetails.getString(cursorDetails.getColumnIndex("uemail"));
            studentName = cursorDetails.getString(cursorDetails.getColumnIndex("student_name"));
            muteFlag = cursorDetails.getString(cursorDetails.getColumnIndex("mute"));
            loginFlag = cursorDetails.getString(cursorDetails.getColumnIndex("ulogin"));
            classId = cursorDetails.getString(cursorDetails.getColumnIndex("class_id"));
            studentId = cursorDetails.getString(cursorDetails.getColumnIndex("student_id"));
            schoolId = cursorDetails.getString(cursorDetails.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both handles are closed even when the read fails, so the database is not held open
            // while the screen is in use.
            if (cursorDetails != null) {
                cursorDetails.close();
            }
            if (database != null) {
                database.close();
            }
        }

        submitButton = findViewById(R.id.submit);
        recyclerView = findViewById(R.id.recycler_subsurveys);

        // These lists must exist before the question request is made, because its callback clears
        // and fills them.
        questions = new ArrayList<>();
        singleOptionList = new ArrayList<>();
        otherOptionList = new ArrayList<>();
        multiOptionList = new ArrayList<>();
        extraList = new ArrayList<>();

        // Shown before the request starts. Each branch of the loadSurveyQuestions callback
        // dismisses it, including the JSON error branch.
        progressLoader.show();

        Intent intent = getIntent();
        // A missing extra gives null for surveyTitleId and for the action bar title.
        surveyTitleId = intent.getStringExtra("detailsid");
        String getTitles = intent.getStringExtra("Surveytitle");
        actionBar.setTitle(getTitles);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While offline, nothing is built or checked; the press only shows a toast.
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("school_id", schoolId);
                        jsonObject.put("student_id", studentId);
                        jsonObject.put("survey_title_id", surveyTitleId);

                        JSONObject jsonObject1 = new JSONObject();
                        JSONObject jsonObject2 = new JSONObject();
                        JSONObject jsonObject3 = new JSONObject();
                        JSONObject jsonObject4 = new JSONObject();
                        JSONObject jsonObject5 = new JSONObject();
                        // All states and flags are reset on each press so that an earlier attempt
                        // cannot leave a stale result. missingAnswer is then rebuilt from them
                        // after the loop.
                        fileAnswerState = 1;
                        singleAnswerState = 1;
                        multiAnswerState = 1;
                        numberAnswerState = 1;
                        inputAnswerState = 1;
                        dateAnswerState = 1;
                        missingAnswer = 0;

                        singleEmptyFlag = 0;
                        multiEmptyFlag = 0;
                        numberEmptyFlag = 0;
                        inputEmptyFlag = 0;
                        dateEmptyFlag = 0;
                        fileEmptyFlag = 0;
                        // Reads each question's answer by position i from the array that matches
                        // its field type. For types 3 to 6, both " " and "" count as empty.
                        for (int i = 0; i < questionCount; i++) {
                            String fieldType2 = questions.get(i).getFieldType();
                            String question_id = questions.get(i).getId();
                            Log.e("idno", String.valueOf(question_id));

                            if (fieldType2.equals("1")) {
                                singleAnswerState = 1;
                                // For type 1 only " " counts as empty, so "" would be sent as an
                                // answer. answers[i] must be non-null for each type 1 question.
                                if (SurveyAdapter.answers[i].equals(" ")) {
                                    singleEmptyFlag = 1;
                                } else {
                                    jsonObject1.put(String.valueOf(question_id), SurveyAdapter.answers[i]);
                                    singleAnswerState = 2;
                                }
                            } else if (fieldType2.equals("2")) {
                                multiAnswerState = 1;
                                String answer = "";
                                StringBuilder sb = new StringBuilder("");
                                // Example: a row of "a", " ", "b" followed by " " padding builds
                                // "a,b,", and the trailing comma is cut to give "a,b". A row with
                                // every slot at " " leaves the answer empty and marks the type as
                                // missing.
                                for (int k = 0; k < multiAnswers[i].length; k++) {
                                    if (!multiAnswers[i][k].equals(" ")) {
                                        sb.append(multiAnswers[i][k]).append(",");
                                    }
                                }
                                answer = sb.toString();
                                if (answer.length() > 0) {
                                    answer = answer.substring(0, answer.length() - 1);
                                    System.out.println(answer);
                                    multiAnswerState = 2;
                                    jsonObject2.put(String.valueOf(question_id), answer);
                                } else {
                                    multiEmptyFlag = 1;
                                }
                            } else if (fieldType2.equals("3")) {
                                numberAnswerState = 1;
                                if (SurveyAdapter.numbers[i].equals(" ") || SurveyAdapter.numbers[i].equals("")) {
                                    numberEmptyFlag = 1;
                                } else {
                                    jsonObject3.put(String.valueOf(question_id), SurveyAdapter.numbers[i]);
                                    numberAnswerState = 2;
                                }
                            } else if (fieldType2.equals("4")) {
                                inputAnswerState = 1;
                                if (SurveyAdapter.texts[i].equals(" ") || SurveyAdapter.texts[i].equals("")) {
                                    inputEmptyFlag = 1;
                                } else {
                                    jsonObject4.put(String.valueOf(question_id), SurveyAdapter.texts[i]);
                                    inputAnswerState = 2;
                                }
                            } else if (fieldType2.equals("5")) {
                                dateAnswerState = 1;
                                if (SurveyAdapter.dates[i].equals(" ") || SurveyAdapter.dates[i].equals("")) {
                                    dateEmptyFlag = 1;
                                } else {
                                    jsonObject5.put(String.valueOf(question_id), SurveyAdapter.dates[i]);
                                    dateAnswerState = 2;
                                }
                            } else if (fieldType2.equals("6")) {
                                fileAnswerState = 1;
                                if (SurveyAdapter.files[i].equals(" ") || SurveyAdapter.files[i].equals("")) {
                                    fileEmptyFlag = 1;
                                } else {
                                    fileAnswerState = 2;
                                }
                            }
                        }
                        // Each answer kind goes under its own key as an object mapping question id
                        // to value. Kinds with no answered question are still sent, as empty
                        // objects.
                        jsonObject.put("single_answer", jsonObject1);
                        jsonObject.put("multi_answer", jsonObject2);
                        jsonObject.put("number_answer", jsonObject3);
                        jsonObject.put("inputbox_answer", jsonObject4);
                        jsonObject.put("date_answer", jsonObject5);
                        jsonObject.put("file", fileAnswers);
                        // Example for two type 1 questions: answered then empty leaves state 1 and
                        // flag 1, while empty then answered leaves state 2 but flag 1. Either way
                        // missingAnswer becomes 1, so one empty question of any present type
                        // blocks the submit.
                        if (hasSingleQuestions == 2) {
                            if (singleAnswerState == 1 || singleEmptyFlag == 1) {
                                missingAnswer = 1;
                            }
                        }
                        if (hasMultiQuestions == 2) {
                            if (multiAnswerState == 1 || multiEmptyFlag == 1) {
                                missingAnswer = 1;
                            }
                        }
                        if (hasNumberQuestions == 2) {
                            if (numberAnswerState == 1 || numberEmptyFlag == 1) {
                                missingAnswer = 1;
                            }
                        }
                        if (hasInputQuestions == 2) {
                            if (inputAnswerState == 1 || inputEmptyFlag == 1) {
                                missingAnswer = 1;
                            }
                        }
                        if (hasDateQuestions == 2) {
                            if (dateAnswerState == 1 || dateEmptyFlag == 1) {
                                missingAnswer = 1;
                            }
                        }
                        // A survey with type 6 questions needs every one of their files slots
                        // filled, even though the data sent comes from fileAnswers.
                        if (hasFileQuestions == 2) {
                            if (fileAnswerState == 1 || fileEmptyFlag == 1) {
                                missingAnswer = 1;
                            }
                        }

                        Log.e("jsonObjectsend", jsonObject.toString());

                        // The request is started before the loader is shown; the delayed callback
                        // in saveSurveyAnswer dismisses the loader.
                        if (missingAnswer == 1) {
                            Toast.makeText(getApplicationContext(), "Please Answer all the Survey Questions to Submit", Toast.LENGTH_SHORT).show();
                        } else {
                            saveSurveyAnswer(jsonObject);
                            progressLoader.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Only survey_title_id and school_id are sent to fetch the questions. org.json drops a key
        // whose value is null, so a failed id read sends the request without that key. Offline, no
        // request is made and the list stays empty.
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        if (networkChecker.isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("survey_title_id", surveyTitleId);
                jsonObject.put("school_id", schoolId);
                loadSurveyQuestions(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back; for every item, including home, the return value
        // still comes from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request code is handled. An empty grantResults, as when the request is
        // interrupted, is treated as a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checking the request code of our request
        if (requestCode == PermissionHelper.STORAGE_PERMISSION_CODE) {

            // If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Displaying a toast
                String permissionRequest = "Permission granted now you can read the storage";
                Toast.makeText(this, permissionRequest, Toast.LENGTH_LONG).show();
            } else {
                // Displaying another toast if permission is not granted
                String permissionDeny = "Oops you just denied the permission";
                Toast.makeText(this, permissionDeny, Toast.LENGTH_LONG).show();
            }
        }
    }

}
