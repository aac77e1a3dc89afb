package com.torveren.barcodereader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the preferences that MainActivity reads: server address and port, the ±10 button mode,
 * the box toggle's start state and the maximum barcode length.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
