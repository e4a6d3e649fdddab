package com.pridevio.gyroscopeinternational;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's home screen.
 */
public class GridActivity extends AppCompatActivity {
    /** The academic year the school runs now; the fee screen selects it. */
    public static String academicYearId = "";

    public GridActivity() {
        super(R.layout.activity_grid);
    }
}
