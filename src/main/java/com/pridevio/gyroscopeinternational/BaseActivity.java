package com.pridevio.gyroscopeinternational;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that talk to the school's server: one config and one progress dialog.
 */
public class BaseActivity extends AppCompatActivity {
    protected ApiConfig appConfig;
    protected ProgressDialog progressLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = new ApiConfig();
        progressLoader = new ProgressDialog(this);
        progressLoader.setMessage("Please wait...");
    }
}
