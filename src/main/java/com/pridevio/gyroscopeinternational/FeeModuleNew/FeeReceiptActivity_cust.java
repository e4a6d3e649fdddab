/*
 * Shows the fee receipt screen and writes the invoice id passed in the intent under its label.
 */
package com.pridevio.gyroscopeinternational.FeeModuleNew;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pridevio.gyroscopeinternational.R;

/**
 * The receipt of a fee payment, named by its invoice id.
 */
public class FeeReceiptActivity_cust extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a TextView with id invoice_id; without the extra, the label reads
        // "Invoice: null".
        setContentView(R.layout.activity_fee_receipt);
        ((TextView) findViewById(R.id.invoice_id)).setText("Invoice: " + getIntent().getStringExtra("invoice_id"));
    }
}
