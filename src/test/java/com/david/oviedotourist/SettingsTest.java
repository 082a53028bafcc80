/*
 * Walks from the home drawer into SettingsActivity and checks its PreferenceFragment. The
 * site-type summary names the chosen types, clearing them shows a warning dialog, and the distance
 * seek bar saves to default shared preferences.
 */
package com.david.oviedotourist;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SeekBarPreference;
import android.support.design.widget.NavigationView;

import com.david.oviedotourist.activities.MainActivity;
import com.david.oviedotourist.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

import static com.david.oviedotourist.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void drawerOpensSettingsThatNameTheChosenTypesWarnWhenClearedAndStoreTheDistance() throws Exception {
        store("{}");
        chooseTypes("NATURE");
        MainActivity home = start(MainActivity.class, null);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_preferences));
        SettingsActivity settings = start(SettingsActivity.class, nextStarted(home));
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);

        Preference types = fragment.findPreference("prf_site_type");
        // The summary is the start text, a space, the nature label and one trailing space, since
        // NATURE is the only chosen type.
        assertEquals(settings.getString(R.string.prf_site_type_new_summary_start) + " "
                + settings.getString(R.string.nature) + " ", types.getSummary());

        // Calls the change listener directly with an empty set, as if every type were unticked.
        types.getOnPreferenceChangeListener().onPreferenceChange(types, new HashSet<String>());
        assertEquals(settings.getString(R.string.prf_no_type_selected_warming), dialogMessage());
        assertEquals(settings.getString(R.string.prf_no_type_selected), types.getSummary());

        ((SeekBarPreference) fragment.findPreference("prf_seekbar")).setProgress(120);
        // Setting the progress alone is expected to persist the value under the preference key.
        assertEquals(120, PreferenceManager.getDefaultSharedPreferences(settings).getInt("prf_seekbar", 0));
    }
}
