/*
 * Shows the preference screen from R.xml.preferences and keeps the summary of the site-type
 * multi-select list in step with the current choice. onCreate reads the stored set once to build
 * the first summary, then a change listener rebuilds it from each new selection. setSummary shows
 * a warning dialog when the selection is empty, and otherwise lists the localized names of the
 * type keys it recognises.
 */
package com.david.oviedotourist.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.david.oviedotourist.R;

import java.util.Set;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The key must match the one read from SharedPreferences below, so the summary reflects
        // the same stored value.
        final MultiSelectListPreference typeList = (MultiSelectListPreference) findPreference("prf_site_type");

        // The default is null, so when nothing has been stored yet setSummary changes nothing and
        // the summary from the XML stays.
        Set<String> sites = preferences.getStringSet("prf_site_type", null);
        setSummary(typeList, sites);


        typeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Set<String> selectedTypes = (Set<String>) newValue;
                setSummary(preference, selectedTypes);
                // Returning true accepts the change so the new set gets stored; the summary has
                // already been updated from it.
                return true;
            }
        });
    }

    private void setSummary(Preference preference, Set<String> selectedTypes) {
        if (selectedTypes != null && selectedTypes.isEmpty()) {
            // If there is not any type selected
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.prf_warming)
                    .setMessage(R.string.prf_no_type_selected_warming)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            preference.setSummary(R.string.prf_no_type_selected);

        } else if (selectedTypes != null) {
            String typesNames = "";
            // Names are joined in the set's iteration order, each with a trailing space, so
            // {CULTURE, NATURE} may give the culture name, a space, the nature name and a space;
            // unmatched keys add nothing.
            for (String type : selectedTypes) {
                switch (type) {
                    case "CULTURE":
                        typesNames += getString(R.string.culture) + " ";
                        break;

                    case "NATURE":
                        typesNames += getString(R.string.nature) + " ";
                        break;

                    case "ENTERTAINMENT":
                        typesNames += getString(R.string.entertainment) + " ";
                        break;

                    case "GASTRONOMY":
                        typesNames += getString(R.string.gastronomy) + " ";
                        break;
                }

            }
            preference.setSummary(getResources().getString(R.string.prf_site_type_new_summary_start) + " " + typesNames);
        }
    }

}
