/*
 * Helpers that convert dp to pixels with the system density and run a single vibration.
 */
package app.nfc;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class DisplayUtils {

    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    public static int dpToPx(final int dpValue) {
        // Truncates: at density 2.625, 10 dp is 26.25 and becomes 26.
        return (int) (dpValue * density);
    }

    @SuppressWarnings("deprecation")
    public static void vibrate(final Context context, final int duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and up use a one-shot effect at default amplitude; older versions use the
        // deprecated call taking milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

}
