/*
 * Activity base class that only forwards onCreate to AppCompatActivity and adds no behaviour.
 */
package com.lorrolin.makeupmodule.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
