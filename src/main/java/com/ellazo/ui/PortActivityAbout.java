/*
 * Fills the about screen with the app name and the versionName of the app's own package.
 */
package com.ellazo.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import ng.stn.app.subscriber.R;

/**
 * The app's name and version.
 */
public class PortActivityAbout extends EllaZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar(getString(R.string.a_about_title));
        ((TextView) findViewById(R.id.activity_about_name)).setText(R.string.app_name);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.activity_about_version)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked, so a failed lookup crashes the screen
            // instead of leaving the version blank.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
