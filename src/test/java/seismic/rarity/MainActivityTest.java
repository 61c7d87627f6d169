/*
 * Checks the first screen of MainActivity: exactly three ImageViews carry a drawable, the three
 * step texts are looked up, and the "Scan QR code" button is visible.
 */
package seismic.rarity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheThreeStepsAndTheScanButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int icons = 0;
        for (View view : TestViews.all(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // ImageViews without a drawable are not counted, so empty image views don't push the
            // count above 3.
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) icons++;
        }
        assertEquals(3, icons);
        TestViews.find(activity, "Scan the machine readable zone on the data page of your passport or the back of your ID");
        TestViews.find(activity, "Hold your passport or ID against your device to read the biometric chip");
        TestViews.find(activity, "If required, perform face verification");
        assertEquals(View.VISIBLE, ((Button) TestViews.find(activity, "Scan QR code")).getVisibility());
    }
}
