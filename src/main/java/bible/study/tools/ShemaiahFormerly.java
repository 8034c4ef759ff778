package bible.study.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The launcher. It keeps an "ExtraData" target for HomeActivity.onResume, then opens the intro
 * on a first run or the home screen otherwise, and closes itself.
 */
public class ShemaiahFormerly extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = AppHelper.INSTANCE.getPreferences(this);

        // Targets handed in by the toolbar notification: Favorites, Notes, Settings, Daily, Random.
        String extraData = getIntent().getStringExtra("ExtraData");
        if (extraData != null) {
            preferences.edit().putString("ExtraData", extraData).apply();
        }

        // The chapter screen reads the number of books to know where "next" and its arrow stop.
        BibleDatabase database = new BibleDatabase(this);
        database.open();
        preferences.edit().putInt("bookTotal", database.getBookCount()).apply();

        // HomeActivity counts launches in numRun, so 0 means the intro has not been finished yet.
        boolean firstRun = preferences.getInt("numRun", 0) == 0;
        boolean neverPermissions = preferences.getBoolean("neverPermissions", false);

        Intent intent;
        if (firstRun && !neverPermissions) {
            intent = new Intent(this, IntroActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("Ref", "Splash");
        }
        startActivity(intent);
        finish();
    }
}
