/*
 * Shows the activity_collections layout with no behaviour of its own; its name shadows
 * java.util.Collections wherever both are imported.
 */
package com.pridevio.gyroscopeinternational.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.gyroscopeinternational.R;

/**
 * The fee history screen.
 */
public class Collections extends AppCompatActivity {
    public Collections() {
        super(R.layout.activity_collections);
    }
}
