/*
 * Abstract preference screen. A subclass must call setPreferencesXml before super.onCreate,
 * because onCreate inflates whatever resource id is stored at that moment, and that id is 0 if
 * none was set.
 */
package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A preference screen whose XML and mode are set by the subclass before onCreate runs.
 */
public abstract class BaseSettingsActivity extends PreferenceActivity {

    private String currentMode;
    private int preferencesXml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(preferencesXml);
    }

    protected void setCurrentMode(String mode) {
        currentMode = mode;
    }

    protected void setPreferencesXml(int xmlResId) {
        preferencesXml = xmlResId;
    }

    protected void setScreenTitle(String title) {
        setTitle(title);
    }

    protected void selectMode(String title) {
        onModeSelected(title);
    }

    public abstract void onModeSelected(String title);

    /**
     * The new screen starts and this one finishes, so Back does not return here.
     */
    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }
}
