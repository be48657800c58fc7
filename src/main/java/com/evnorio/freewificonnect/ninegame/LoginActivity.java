/*
 * Turns the sign-in form into a stored profile: a tap reads both fields and refuses the attempt if
 * either is blank. Otherwise it writes the profile, posts the sign-in event and closes the screen.
 */
package com.evnorio.freewificonnect.ninegame;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evnorio.freewificonnect.ninegame.event.AuthState;
import com.evnorio.freewificonnect.ninegame.util.AppPrefs;

import de.greenrobot.event.EventBus;

/**
 * Signs the user in with a name and an email. The profile is stored in AppPrefs and SIGNED_IN is
 * posted sticky, so MainActivity adds Logout when it resumes.
 */
public class LoginActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sign_in);

        // Both fields are final so the click listener below can read them at tap time rather than
        // at creation.
        final EditText nameField = (EditText) findViewById(R.id.login_name);
        final EditText emailField = (EditText) findViewById(R.id.login_email);
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                // Both values were trimmed first, so input made only of spaces also counts as
                // empty; the early return stores nothing and keeps the screen open.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email)) {
                    Toast.makeText(LoginActivity.this, R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
                    return;
                }
                AppPrefs prefs = AppPrefs.getInstance(LoginActivity.this);
                prefs.setName(name);
                prefs.setEmail(email);
                // The email doubles as the user id, so signing in again with the same email keeps
                // the same id.
                prefs.setUserId(email);
                prefs.setLoggedIn(true);
                EventBus.getDefault().postSticky(AuthState.SIGNED_IN);
                finish();
            }
        });
    }
}
