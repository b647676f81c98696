package ca.telvavo.walktest.Activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import ca.telvavo.walktest.R;

/**
 * SettingsActivity, main settings page.
 * function: 1.) enter user name, default is empty string. 2.) log or not log the raw data into the file, default is false.
 * 3.) if logging the raw data, enter a file name for it, default is empty string.
 */
public class SettingsActivity extends PreferenceActivity
{
    private EditTextPreference editTextPreference;
    private CheckBoxPreference checkBoxPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_settings);

        editTextPreference = (EditTextPreference) findPreference("preFileName");
        checkBoxPreference = (CheckBoxPreference)findPreference("preLogRawData");
        // The file name applies only when raw logging is on, so its field is enabled to match the
        // checkbox's saved state.
        if(checkBoxPreference.isChecked())
        {
            editTextPreference.setEnabled(true);
        }
        else
        {
            editTextPreference.setEnabled(false);
        }

        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if(newValue.toString().equals("true"))
                {
                    editTextPreference.setEnabled(true);
                }
                else
                {
                    editTextPreference.setEnabled(false);
                }
                // Returning true lets the checkbox store the new value.
                return true;
            }
        });

    }
}
