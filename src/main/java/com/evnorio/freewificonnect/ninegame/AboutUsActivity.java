package com.evnorio.freewificonnect.ninegame;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * A text about the app, titled with the "title" extra that the drawer entry passes.
 */
public class AboutUsActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
    }
}
