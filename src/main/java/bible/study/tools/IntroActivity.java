/*
 * Runs the intro as a ViewPager of six IntroFragment pages, steps 0 to 5, and ends by opening
 * HomeActivity. Two paths lead home: the button on the last page, and neverListener, which fires
 * once "neverPermissions" turns true. Both go through openHome, which returns early when the
 * activity is already finishing. The listener stays registered from onCreate until onDestroy.
 */
package bible.study.tools;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * The intro host: one IntroFragment page per step (permissions, location, phone state, overlay,
 * autostart, finish). The button moves to the next page, and on the last page opens the home
 * screen.
 */
public class IntroActivity extends BaseActivity {

    private final AppHelper helper = AppHelper.INSTANCE;
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private ViewPager pager;
    private Button nextButton;
    private SharedPreferences preferences;

    // IntroFragment only stores "neverPermissions"; the intro closes when it is set.
    private final SharedPreferences.OnSharedPreferenceChangeListener neverListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if ("neverPermissions".equals(key) && prefs.getBoolean(key, false)) {
                        openHome();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_intro);

        helper.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (tracker != null) {
            tracker.logScreenView(this, "Intro");
        }

        preferences = helper.getPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(neverListener);

        // IntroFragment overrides setUserVisibleHint to run the stored step, so the adapter must
        // still call it.
        final IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT,
                Arrays.asList(0, 1, 2, 3, 4, 5));

        pager = findViewById(R.id.introPager);
        pager.setAdapter(adapter);

        nextButton = findViewById(R.id.introNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, next equals getCount(), so the button opens home instead of
                // paging.
                int next = pager.getCurrentItem() + 1;
                if (next < adapter.getCount()) {
                    pager.setCurrentItem(next);
                } else {
                    openHome();
                }
            }
        });

        // onPageSelected does not run for the first page, so its button label comes from the
        // layout until the page changes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                nextButton.setText(position == adapter.getCount() - 1 ? R.string.intro_done : R.string.intro_next);
            }
        });
    }

    private void openHome() {
        // Stops a second HomeActivity from starting when the listener and the button both lead
        // here.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        // Passes "Ref" with this screen's name to the home screen.
        intent.putExtra("Ref", "IntroActivity");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the listener no longer fires for a destroyed activity.
        preferences.unregisterOnSharedPreferenceChangeListener(neverListener);
    }
}
