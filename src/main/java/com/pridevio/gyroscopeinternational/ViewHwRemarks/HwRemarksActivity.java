/*
 * Shows the activity_hw_remarks layout, passed to the AppCompatActivity constructor, and adds no
 * behaviour of its own.
 */
package com.pridevio.gyroscopeinternational.ViewHwRemarks;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.gyroscopeinternational.R;

/**
 * The remarks on the student's submissions.
 */
public class HwRemarksActivity extends AppCompatActivity {
    public HwRemarksActivity() {
        super(R.layout.activity_hw_remarks);
    }
}
