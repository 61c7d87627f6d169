package seismic.rarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheThreeStepsAndTheScanButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        int icons = 0;
        for (View view : views) {
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) icons++;
            if (view instanceof TextView && !(view instanceof Button)) texts.add(((TextView) view).getText().toString());
        }
        assertEquals(3, icons);
        assertTrue(texts.contains("Scan the machine readable zone on the data page of your passport or the back of your ID"));
        assertTrue(texts.contains("Hold your passport or ID against your device to read the biometric chip"));
        assertTrue(texts.contains("If required, perform face verification"));
        Button button = (Button) views.stream().filter(v -> v instanceof Button).findFirst().get();
        assertEquals("Scan QR code", button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
