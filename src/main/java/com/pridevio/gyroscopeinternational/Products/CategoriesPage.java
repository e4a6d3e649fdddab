/*
 * Shows the categories layout, passed to the AppCompatActivity constructor, with no behaviour of
 * its own.
 */
package com.pridevio.gyroscopeinternational.Products;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.gyroscopeinternational.R;

/**
 * The product categories screen.
 */
public class CategoriesPage extends AppCompatActivity {
    public CategoriesPage() {
        super(R.layout.activity_categories);
    }
}
