package bible.study.tools.ads;

import android.app.Activity;
import android.view.View;

import bible.study.tools.AppHelper;
import bible.study.tools.R;

/**
 * Turns the banner ads off. The chapter and verse image screens read "noBanner" when they open.
 */
public class AdRemover {

    private static AdRemover instance;

    public static AdRemover getInstance() {
        if (instance == null) {
            instance = new AdRemover();
        }
        return instance;
    }

    public void removeAds(Activity activity) {
        AppHelper.INSTANCE.getPreferences(activity).edit().putBoolean("noBanner", true).apply();

        // Hide the footer of the given screen at once, the way the chapter screen does.
        View footer = activity.findViewById(R.id.footer);
        if (footer != null) {
            footer.setVisibility(View.GONE);
            View content = activity.findViewById(R.id.contenido);
            if (content != null) {
                content.setPadding(0, 0, 0, 0);
            }
        }
    }
}
