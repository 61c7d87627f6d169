/*
 * Walks a view tree depth-first, parent before children, to return the TextView on an activity's
 * window whose text equals a string, failing the test when none does.
 */
package seismic.rarity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds the views a person sees. */
final class TestViews {
    static List<View> all(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    static TextView find(Activity activity, String text) {
        for (View view : all(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // The first exact, case-sensitive match in walk order wins.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        }
        throw new AssertionError("no view shows " + text);
    }
}
