/*
 * Converts dp values to pixels using the system display density, and records in the activity's
 * private preferences that a store review may be requested.
 */
package app.review;

import android.app.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.util.NullChecks;

/**
 * Helpers for density conversion and the store review prompt
 */
public final class ReviewUtils {

    /**
     * Read once when the class loads, from the system-wide resources; every dpToPx call reuses it.
     */
    public static final float density;

    static {
        Resources system = Resources.getSystem();
        NullChecks.checkNotNull(system, "Resources.getSystem()");
        density = system.getDisplayMetrics().density;
    }

    public static final int dpToPx(int dp) {
        // The product is truncated toward zero, so with density 2.75, 3 dp gives 8.25 and returns
        // 8.
        return (int)((float)dp * density);
    }

    /**
     * @param activity foreground activity
     */
    public final static void markReadyToReview(Activity activity) {
        NullChecks.checkNotNullParameter(activity, "activity");
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("READY_TO_REVIEW", true);
        editor.apply();
    }
}
