/*
 * Shows the settings screen. It sets up the window through AppHelper and replaces the action bar
 * title with an inflated toolbar view that carries the settings title. It places SettingsFragment
 * in the content area only on first creation.
 */
package bible.study.tools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

/**
 * Hosts SettingsFragment, which logs its own screen view.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.INSTANCE.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Inflating with a null parent is what the InflateParams suppression covers;
            // setCustomView attaches the view to the action bar afterwards.
            View customView = LayoutInflater.from(this).inflate(R.layout.riches_abiding, null);
            TextView titleView = customView.findViewById(R.id.toolbar_title);
            titleView.setText(R.string.settings_title);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this activity, so the user returns to whichever screen opened settings
        // rather than to a fixed parent.
        finish();
        return true;
    }
}
