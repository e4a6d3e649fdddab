/*
 * Renders survey questions in a RecyclerView and records the answers in static arrays that other
 * code can read. Each question's field type, "1" to "6", decides the row's form: a single-choice
 * list, checkboxes, a number field, a text field, a date picker or a file-upload button. The
 * constructor must run before any bind, because it sizes and fills with " " the arrays the row
 * listeners write into and appends this adapter's option slots to the shared checkedValues list.
 * Checkbox clicks update both checkedValues and SurveyViewActivity.multiAnswers. Upload rows start
 * a document picker, and the Activity's result handler receives it under a request code tied to
 * the row's rank among upload questions.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.attrs.NetworkChecker;
import app.model.SurveyItem;
import app.util.FileStorage;
import app.util.PermissionHelper;

import com.pridevio.gyroscopeinternational.R;
import com.pridevio.gyroscopeinternational.SurveyViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The touch listeners set in bind return false without calling performClick, which is the lint
 * case this annotation suppresses.
 */
@SuppressLint("ClickableViewAccessibility")
public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.ItemViewHolder> {
    /**
     * Position of the most recent bind, overwritten on every bind, so it follows scrolling rather
     * than the row being edited.
     */
    public static int mposition;
    /**
     * Last date picked in any row, as year-month-day with zero-padded month and day.
     */
    public static String selectedDate;
    /**
     * One slot per question, filled with " " by the constructor.
     */
    public static String[] answers;
    /**
     * Per row, the text of the checkbox clicked last; onClickBtn compares it with multiAnswers to
     * tell a check from an uncheck.
     */
    public static String[] mul_answers;
    /**
     * Answers of type "3" rows, indexed by row position; " " until the user edits the row.
     */
    public static String[] numbers;
    /**
     * Answers of type "4" rows, indexed by row position.
     */
    public static String[] texts;
    /**
     * Answers of type "5" rows, stored as year-month-day while the row shows day/month/year.
     */
    public static String[] dates;
    /**
     * Per-row slots for upload questions; each bind of a type "6" row puts " " in its own slot and
     * the next.
     */
    public static String[] files;
    static ArrayList<TextView> mHorizontalTextViews;
    static LayoutInflater inflater;
    /**
     * Label views for upload rows: tv serves the first upload question and any past the sixth, and
     * tv2 to tv6 serve the second to sixth; each bind of such a row replaces the matching field
     * with a new "No File" view.
     */
    public static TextView tv;
    public static TextView tv2;
    public static TextView tv3;
    public static TextView tv4;
    public static TextView tv5;
    public static TextView tv6;
    public static TextView tv1;
    /**
     * Flat list with one slot per option of every question, " " when unchecked and the option text
     * when checked; being static, it keeps the slots of earlier adapters.
     */
    public static ArrayList<String> checkedValues = new ArrayList<>();
    /**
     * Rank of the row being bound among all type "6" questions, counted from 1 in question order.
     */
    public static int counter = 0;
    /**
     * Row position of the upload question with rank 1 or above 6; filePosition2 to filePosition6
     * hold the positions of ranks 2 to 6, set when those rows bind.
     */
    public static int filePosition = 0;
    public static int filePosition2 = 0;
    public static int filePosition3 = 0;
    public static int filePosition4 = 0;
    public static int filePosition5 = 0;
    public static int filePosition6 = 0;
    public static int selectedIndex = 0;
    /**
     * Row count given to the constructor; getItemCount returns it, and the text watchers only save
     * while it is below 5.
     */
    static int itemCount = 0;
    /**
     * Raw option list of the last bound type "1" row, used only to size that row's ListView.
     */
    ArrayList options;
    Calendar calendar;
    int selectedMonth;
    int selectedYear;
    int selectedDay;
    /**
     * Last picked date as day/month/year for display.
     */
    String formattedDate;
    /**
     * Checkbox built most recently in a type "2" bind; each listener gets its own box as a
     * parameter, not this field.
     */
    CheckBox cb;
    /**
     * Index of this adapter's first slot in checkedValues, used by onClickBtn.
     */
    private int offset = 0;
    Context context;
    String schoolId;
    String classId;
    String studentId;
    /**
     * Questions in display order; position n binds surveyItems.get(n).
     */
    ArrayList<SurveyItem> surveyItems;
    FileStorage file_storage;
    /**
     * Per question, the option texts with " " in unused slots; both the checkboxes and the slot
     * arithmetic in onClickBtn read it, so it must match the layout the constructor appended.
     */
    String[][] optionValues;

    /**
     * size must not exceed surveyItems.size(), list must have at least size rows, and
     * SurveyViewActivity.multiAnswers needs at least list[i].length columns in row i, or the loops
     * and binds index out of range. Example: two questions with 3 and 2 options and an empty
     * checkedValues give offset 0 and add five " " slots, at 0 to 4.
     */
    public SurveyAdapter(Context context, ArrayList<SurveyItem> surveyItems, String schoolId, String classId, String studentId, int size, String[][] list) {
        this.context = context;
        this.schoolId = schoolId;
        this.classId = classId;
        this.studentId = studentId;
        this.surveyItems = surveyItems;

        this.file_storage = new FileStorage(context);
        // This adapter's slots in checkedValues start after those left by earlier adapters.
        offset = checkedValues.size();
        // These arrays are static, so a new adapter replaces them and every listener, including
        // those of an earlier adapter, then reads and writes the new ones.
        answers = new String[size];
        mul_answers = new String[size];
        numbers = new String[size];
        texts = new String[size];
        dates = new String[size];
        // One extra slot because an upload row also writes files[position + 1].
        files = new String[size + 1];
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHorizontalTextViews = new ArrayList(size);
        itemCount = size;
        optionValues = list;
        // Only indexes below size are filled, so files[size] stays null until a type "6" row at
        // the last position binds and writes it.
        for (int i = 0; i < itemCount; i++) {

            answers[i] = " ";
            mul_answers[i] = " ";
            numbers[i] = " ";
            texts[i] = " ";
            dates[i] = " ";
            files[i] = " ";
            for (int k = 0; k < list[i].length; k++) {
                // Clears every stored checkbox answer of the question so no box shows checked on
                // the first bind.
                SurveyViewActivity.multiAnswers[i][k] = " ";
                // checkedValues is static and only appended to here, so a second adapter adds its
                // slots after those left by the first, from offset. Each option slot gets one " ".
                checkedValues.add(" ");
            }

        }

        // Gives the label fields a view before any upload row binds and replaces them.
        tv = new TextView(this.context);
        tv1 = new TextView(this.context);
        tv2 = new TextView(this.context);
        tv3 = new TextView(this.context);
        tv4 = new TextView(this.context);
        tv5 = new TextView(this.context);
        tv6 = new TextView(this.context);



        // Stable ids come from getItemId, which parses each question id, so ids must be numeric
        // and distinct; RecyclerView only accepts this call before the adapter has observers,
        // which is why it happens in the constructor.
        setHasStableIds(true);
    }

    /**
     * Sets the number and title, adds focus-clearing touch listeners, then shows only the widgets
     * the field type needs and loads the saved answer into them. A type outside "1" to "6" changes
     * no visibility, so the holder keeps its previous state. The date click listener is set last
     * for every row type.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, @SuppressLint("RecyclerView") int position) {

        mposition = position;
        Log.e("position", String.valueOf(position));

        surveyItems.get(position).getId();

        String type = surveyItems.get(position).getFieldType();

        String name = surveyItems.get(position).getQuestionTitle();

        surveyItems.get(position).getDescription();


        // Questions are numbered from 1, so position 0 shows "1.".
        holder.tv_id.setText((1 + position) + ".");
        holder.tv_name.setText(name);


        // Clearing focus makes the EditText's focus listener copy its text into numbers or texts;
        // returning false lets the touch go on to the normal click and scroll handling.
        holder.linearlayout.setOnTouchListener((View v, MotionEvent event) -> {
            // clear the focus from EditText
            holder.e1.clearFocus();
            return false; // allow touch events
        });

        holder.linearLayout.setOnTouchListener((View v, MotionEvent event) -> {
            // clear the focus from EditText
            holder.e1.clearFocus();
            return false; // allow touch events
        });

        holder.tv.setOnClickListener(e2 -> {
            holder.e1.clearFocus();
        });

        holder.tv_name.setOnTouchListener((View v, MotionEvent event) -> {
            // clear the focus from EditText
            holder.e1.clearFocus();
            return false; // allow touch events
        });

        holder.tv_id.setOnTouchListener((View v, MotionEvent event) -> {
            // clear the focus from EditText
            holder.e1.clearFocus();
            return false; // allow touch events
        });

        holder.list.setOnTouchListener((View v, MotionEvent event) -> {
            // clear the focus from EditText
            holder.e1.clearFocus();
            return false; // allow touch events
        });


        // Single choice: the options go into a nested ListView and the other input widgets are
        // hidden.
        if (type.equals("1")) {
            options = surveyItems.get(position).getSingleOptions();
            Log.e("surveyobjval", options.toString());
            holder.e1.setVisibility(View.GONE);
            holder.btnDisplay1.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);


            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The ListView gets a fixed height of one usableHeight per option, so it needs no
            // scrolling inside the RecyclerView; for example, 4 options with usableHeight 120 give
            // 480 pixels.
            mParam.height = SurveyViewActivity.usableHeight * options.size();
            holder.list.setLayoutParams(mParam);

            // Drops the " " padding slots of SurveyViewActivity.singleOptions so only real options
            // reach OptionsAdapter.
            ArrayList<String> temp = new ArrayList<>();
            for (int i = 0; i < SurveyViewActivity.singleOptions[position].length; i++) {
                if (!SurveyViewActivity.singleOptions[position][i].equals(" ")) {
                    temp.add(SurveyViewActivity.singleOptions[position][i]);
                }
            }
            OptionsAdapter chkAdapter = new OptionsAdapter(context, R.layout.activity_surveyview_listitems, temp, position);
            holder.list.setAdapter(chkAdapter);
            holder.list.setVisibility(View.VISIBLE);

        } else if (type.equals("2")) {
            Log.e("singlesurveyobjval", surveyItems.get(position).getMultiOptions().toString() + position);
            // Keys are the option's column as text, and LinkedHashMap keeps column order. Example:
            // {"Red", " ", "Blue"} yields keys "0" and "2", so each checkbox id stays its column
            // in multiAnswers even with gaps.
            Map<String, String> map = new LinkedHashMap<String, String>();
            for (int n = 0; n < optionValues[position].length; n++) {
                if (!optionValues[position][n].equals(" ")) {
                    map.put(Integer.toString(n), optionValues[position][n]);
                }

            }
            // Recycled holders of this type still contain the checkboxes of the row they showed
            // before.
            holder.linearLayout.removeAllViews();
            for (Map.Entry<String, String> entry : map.entrySet()) {

                cb = new CheckBox(context);
                cb.setId(Integer.parseInt(entry.getKey()));
                cb.setText(entry.getValue());
                cb.setOnClickListener(onClickBtn(cb, position));

                // Restores the checked state when the stored answer for that column equals the
                // option text, so scrolling back keeps the user's choices.
                if (SurveyViewActivity.multiAnswers[position][cb.getId()].equals(cb.getText().toString())) {
                    cb.setChecked(true);
                }


                holder.linearLayout.addView(cb);

            }
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.e1.setVisibility(View.GONE);
            holder.btnDisplay1.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            // Number question: the EditText shows the saved value and saves edits back into
            // numbers[position].
            holder.e1.setInputType(InputType.TYPE_CLASS_NUMBER);
            holder.e1.setVisibility(View.VISIBLE);
            // The watcher of an earlier bind would write this text into that row's answer.
            holder.e1.removeTextChangedListener(holder.watcher);
            // Runs with no watcher attached, so loading the saved value writes nothing back.
            holder.e1.setText(numbers[position]);
            holder.btnDisplay1.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            // The new watcher is kept in the holder so the next bind can remove it before its own
            // setText.
            holder.e1.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // With itemCount 5 or more the watcher only logs; the value is then saved by
                    // the focus listener below. For example, in an 8-question survey a typed
                    // number reaches numbers only when the field gains or loses focus.
                    if (itemCount < 5) {
                        numbers[position] = holder.e1.getText().toString().trim();
                    }
                    Log.e("inputsend_in_j", numbers[position] + ":" + position);
                }

            });

            // setOnFocusChangeListener replaces the listener of the earlier bind, so unlike the
            // watcher it needs no removal; it copies the text on both gaining and losing focus.
            holder.e1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    numbers[position] = holder.e1.getText().toString().trim();
                    Log.e("inputsend_in_j1", numbers[position] + ":" + position);
                }
            });
        } else if (type.equals("4")) {

            // Text question: the same scheme as type "3", with free text stored in
            // texts[position].
            holder.btnDisplay1.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            holder.e1.removeTextChangedListener(holder.watcher);
            holder.e1.setText(texts[position]);
            holder.e1.setVisibility(View.VISIBLE);
            holder.e1.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (itemCount < 5) {
                        texts[position] = holder.e1.getText().toString().trim();
                    }
                    Log.e("inputsend_in_j", texts[position] + ":" + position);
                }

            });

            holder.e1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    texts[position] = holder.e1.getText().toString().trim();
                    Log.e("inputsend_in_j1", texts[position] + ":" + position);
                }
            });
        } else if (type.equals("5")) {
            // Date question: the date TextView shows the stored date, " " until one is picked, and
            // the click listener set at the end of bind opens the picker.
            holder.tv.setVisibility(View.VISIBLE);
            holder.e1.setVisibility(View.GONE);

            holder.tv.setText(dates[position]);
            holder.btnDisplay1.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);

        } else if (type.equals("6")) {
            // Each bind of an upload row sets its slot back to " ".
            files[position] = " ";
            // Writes one slot past position, which is why the constructor sizes files as size + 1;
            // the last row may be type "6" without going out of bounds.
            files[position + 1] = " ";
            // A recycled holder still has the label of its previous bind, so it is removed first.
            holder.linearLayout.removeAllViews();
            // each upload question gets its own label and request code, in question order
            counter = 0;
            // Counts the type "6" questions from the start up to this one, so a row's rank depends
            // only on surveyItems and stays the same across binds. Example: types "6", "3", "6"
            // give counter 2 at position 2, so that row uses tv2, filePosition2 and request code
            // 2.
            for (int i = 0; i <= position; i++) {
                if (surveyItems.get(i).getFieldType().equals("6")) {
                    counter = counter + 1;
                }
            }
            // Ranks 2 to 6 each have their own branch; they differ only in the label field, the
            // position field and the request code, which equals the rank.
            if (counter == 2) {
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.btnDisplay1.setVisibility(View.VISIBLE);
                filePosition2 = position;
                tv2 = new TextView(context);
                tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv2.setText("No File");
                tv2.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tv2.setGravity(4);
                holder.linearLayout.addView(tv2);
                holder.btnDisplay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker opens only with a network connection and when
                        // PermissionHelper.checkStoragePermission returns true; otherwise the
                        // click does nothing but show a toast when offline.
                        NetworkChecker obj = new NetworkChecker(context);
                        boolean connected = obj.isConnected();
                        if (connected) {
                            if (PermissionHelper.checkStoragePermission((Activity) (view.getContext()))) {
                                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

                                chooseFile.setType("*/*");

                                ((Activity) (view.getContext())).startActivityForResult(chooseFile, 2);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (counter == 3) {
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.btnDisplay1.setVisibility(View.VISIBLE);
                filePosition3 = position;
                tv3 = new TextView(context);
                tv3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv3.setText("No File");
                tv3.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tv3.setGravity(4);
                holder.linearLayout.addView(tv3);
                holder.btnDisplay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkChecker obj = new NetworkChecker(context);
                        boolean connected = obj.isConnected();
                        if (connected) {
                            if (PermissionHelper.checkStoragePermission((Activity) (view.getContext()))) {
                                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

                                chooseFile.setType("*/*");

                                ((Activity) (view.getContext())).startActivityForResult(chooseFile, 3);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (counter == 4) {
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.btnDisplay1.setVisibility(View.VISIBLE);
                filePosition4 = position;
                tv4 = new TextView(context);
                tv4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv4.setText("No File");
                tv4.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tv4.setGravity(4);
                holder.linearLayout.addView(tv4);
                holder.btnDisplay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkChecker obj = new NetworkChecker(context);
                        boolean connected = obj.isConnected();
                        if (connected) {
                            if (PermissionHelper.checkStoragePermission((Activity) (view.getContext()))) {
                                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

                                chooseFile.setType("*/*");

                                ((Activity) (view.getContext())).startActivityForResult(chooseFile, 4);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (counter == 5) {
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.btnDisplay1.setVisibility(View.VISIBLE);
                filePosition5 = position;
                tv5 = new TextView(context);
                tv5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv5.setText("No File");
                tv5.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tv5.setGravity(4);
                holder.linearLayout.addView(tv5);
                holder.btnDisplay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkChecker obj = new NetworkChecker(context);
                        boolean connected = obj.isConnected();
                        if (connected) {
                            if (PermissionHelper.checkStoragePermission((Activity) (view.getContext()))) {
                                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

                                chooseFile.setType("*/*");

                                ((Activity) (view.getContext())).startActivityForResult(chooseFile, 5);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (counter == 6) {
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.btnDisplay1.setVisibility(View.VISIBLE);
                filePosition6 = position;
                tv6 = new TextView(context);
                tv6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv6.setText("No File");
                tv6.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tv6.setGravity(4);
                holder.linearLayout.addView(tv6);
                holder.btnDisplay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkChecker obj = new NetworkChecker(context);
                        boolean connected = obj.isConnected();
                        if (connected) {
                            if (PermissionHelper.checkStoragePermission((Activity) (view.getContext()))) {
                                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

                                chooseFile.setType("*/*");

                                ((Activity) (view.getContext())).startActivityForResult(chooseFile, 6);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Covers rank 1 and every rank above 6, which all share tv, filePosition and
                // request code 1; with seven upload questions, the seventh overwrites the first
                // one's label and position. Only this branch hides the second upload button.
                holder.btnDisplay.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.btnDisplay1.setVisibility(View.VISIBLE);
                filePosition = position;
                tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setText("No File");
                tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                tv.setGravity(4);
                holder.linearLayout.addView(tv);
                holder.btnDisplay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkChecker obj = new NetworkChecker(context);
                        boolean connected = obj.isConnected();
                        if (connected) {
                            if (PermissionHelper.checkStoragePermission((Activity) (view.getContext()))) {
                                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

                                chooseFile.setType("*/*");

                                ((Activity) (view.getContext())).startActivityForResult(chooseFile, 1);
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }


            // Applied after every branch, so all upload rows end with the input widgets hidden and
            // the label container and button shown.
            holder.e1.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            holder.list.setVisibility(View.GONE);
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.btnDisplay1.setVisibility(View.VISIBLE);
        }
        // Set for every row type, this replaces the focus-clearing click listener given to the
        // same view earlier in bind; it only has an effect where the date view is visible.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                // The dialog opens on today's date and uses the root view's context to host it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getRootView().getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so index 2 becomes 3 and is then
                        // padded to "03".
                        selectedMonth = monthOfYear + 1;
                        selectedYear = year;
                        selectedDay = dayOfMonth;
                        String day, month;
                        month = String.valueOf(selectedMonth);
                        day = String.valueOf(selectedDay);
                        if (selectedMonth < 10) {
                            month = "0" + selectedMonth;
                        }
                        if (selectedDay < 10) {
                            day = "0" + selectedDay;
                        }

                        // Shown as day/month/year but stored as year-month-day; dates[position]
                        // uses the position captured by this bind.
                        formattedDate = day + "/" + month + "/" + selectedYear;

                        selectedDate = selectedYear + "-" + month + "-" + day;

                        holder.tv.setText(formattedDate);
                        dates[position] = selectedDate.trim();
                    }

                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }

        });


        // A tap on the row asks it to take focus; when it can, the EditText loses focus and its
        // focus listener saves the text.
        holder.itemView.setOnClickListener(v -> {
            holder.itemView.requestFocus();
        });


    }

    /**
     * One layout serves every field type; bind shows or hides its parts. attachToRoot is false
     * because RecyclerView adds the view itself.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_surveyadapterview, parent, false);

        return new ItemViewHolder(view);


    }


    /**
     * Reads the static count, so after a newer adapter is built, older adapters report its size
     * too.
     */
    @Override
    public int getItemCount() {

        return itemCount;

    }

    /**
     * Question ids must parse as integers, or this throws NumberFormatException during layout.
     */
    @Override
    public long getItemId(int position) {

        return Integer.parseInt(surveyItems.get(position).getId());

    }


    /**
     * Using the field type as view type makes RecyclerView reuse a holder only for rows of the
     * same type; a non-numeric type throws NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {

        return Integer.parseInt(surveyItems.get(position).getFieldType());

    }

    /**
     * Builds the click handler for one checkbox in a type "2" row. The button id is its column in
     * multiAnswers[position]; its slot in checkedValues follows the slots of the rows before it.
     */
    View.OnClickListener onClickBtn(Button button, int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the option counts of all earlier rows to find the slot the constructor
                // appended for this option. Example: offset 0, rows of 3 and 2 options, and a
                // click on id 1 in row 1 give slot 0 + 1 + 3 = 4.
                int slot = offset + button.getId();
                for (int j = 0; j < position; j++) {
                    slot += optionValues[j].length;
                }
                System.out.println("*************id******" + button.getId() + " " + position);
                System.out.println("and text***" + button.getText().toString());
                // Records the clicked option before the comparison below, which decides whether
                // the click checks or unchecks it.
                mul_answers[position] = button.getText().toString();
                Log.d("multicheckbox", mul_answers[position] + position);
                // a second click on a checked option clears it
                if (SurveyViewActivity.multiAnswers[position][button.getId()].equals(mul_answers[position])) {
                    // Unchecking puts " " back in the option's slot; checking puts its text there.
                    checkedValues.set(slot, " ");
                    SurveyViewActivity.multiAnswers[position][button.getId()] = " ";
                } else {
                    checkedValues.set(slot, mul_answers[position]);
                    SurveyViewActivity.multiAnswers[position][button.getId()] = button.getText().toString();
                }
            }
        };
    }

    /**
     * Keeps the row's views and the current text watcher; the same holder can show several field
     * types, and bind hides whatever a type does not use.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_id;
        TextView tv_name;
        EditText e1;
        /**
         * Watcher added by the last type "3" or "4" bind; it stays null until one of those binds.
         */
        TextWatcher watcher;
        /**
         * btnDisplay1 is the upload button for every upload row; btnDisplay is only hidden, in the
         * first-upload branch.
         */
        public TextView btnDisplay1;
        public TextView btnDisplay;
        /**
         * The date display of type "5" rows, which opens the date picker on click.
         */
        TextView tv;
        /**
         * linearLayout holds the checkboxes or the upload label; linearlayout is a separate
         * container that only gets the focus-clearing touch listener.
         */
        public LinearLayout linearLayout;
        ListView list;
        public LinearLayout linearlayout;

        public ItemViewHolder(View view) {
            super(view);
            tv_id = view.findViewById(R.id.titlenum);
            tv_name = view.findViewById(R.id.questxt);
            e1 = view.findViewById(R.id.enterinputvalue);
            btnDisplay1 = view.findViewById(R.id.uploadfile);
            btnDisplay = view.findViewById(R.id.uploadfile1);
            tv = view.findViewById(R.id.dateselection);
            linearLayout = view.findViewById(R.id.linearMain);
            list = view.findViewById(R.id.list_item);
            linearlayout = view.findViewById(R.id.main_layoutll);
        }
    }
}
