/*
 * Hosts the preferences screen by placing a SettingsFragment over the whole content area the first
 * time the activity is created.
 */
package com.david.oviedotourist.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.david.oviedotourist.fragments.SettingsFragment;

/**
 * Shows the user preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // Runs only on a fresh start: after recreation the fragment manager restores the earlier
        // fragment, and replacing it again would throw away that fragment and its state.
        if (saveInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
