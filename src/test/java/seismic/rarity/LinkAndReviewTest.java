/*
 * Robolectric tests of how MainActivity handles a verify link and when it asks for a store review.
 * A link's token starts the check and its redirect_url is opened once the check is done. The
 * review request depends on flags in the activity's preferences and on whether the store package
 * is installed.
 */
package seismic.rarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import iris.Iris;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ChipShadow.class)
public class LinkAndReviewTest {
    Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.close();
    }

    static MainActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With a null link the activity starts from a plain intent, with no ACTION_VIEW and no
        // data.
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void readyToReview() {
        // Writes to the "MainActivity" preferences file, the one activity.getPreferences uses for
        // MainActivity; commit writes synchronously, so the flag is there before the activity
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("READY_TO_REVIEW", true).commit();
    }

    /** Opens the link, reads the zone and the chip, and returns what starts once the check is done. */
    Intent checkFromLink(String redirect) throws Exception {
        phone = new Phone(true);
        // The token has no face verification, so the check ends after the chip; the redirect is
        // URL-encoded so that its own query, e.g. "?order=5&status=ok", stays inside the
        // redirect_url parameter.
        MainActivity activity = open("rarity://verify?token=" + phone.token(false) + "&redirect_url=" + URLEncoder.encode(redirect, "UTF-8"));
        Phone.idle(100);
        Iris iris = Phone.started(activity);
        phone.readZone(iris, Phone.TD3);
        phone.event("/api/nfc.event");
        Phone.tap(activity);
        assertEquals("COMPLETED", phone.event("/api/nfc.event").getString("state"));
        // Nothing has opened when the chip read completes; after 2000 ms on the main looper the
        // review flag is set and the redirect has started, if it was opened at all, so the result
        // may be null.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Phone.idle(2000);
        assertTrue(activity.getPreferences(0).getBoolean("READY_TO_REVIEW", false));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aLinkStartsTheCheckAndOpensTheRedirectAddressAtTheEnd() throws Exception {
        String redirect = "https://shop.example/done?order=5&status=ok";
        Intent view = checkFromLink(redirect);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(redirect, view.getDataString());
    }

    @Test
    public void aRedirectThatIsNoWebAddressIsNotOpened() throws Exception {
        // A mailto address is not opened, so checkFromLink returns null.
        assertNull(checkFromLink("mailto:help@shop.example"));
    }

    @Test
    public void aLinkWithAnInvalidTokenStartsNoCheck() {
        MainActivity activity = open("rarity://verify?token=not-a-token");
        Phone.idle(100);
        // An invalid token leaves no fragment, such as the camera dialog, and the scan button is
        // still there.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        assertNotNull(TestViews.find(activity, "Scan QR code"));
    }

    @Test
    public void withTheStoreAReviewIsAskedForOnce() {
        readyToReview();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        MainActivity activity = open(null);
        Phone.idle(10);
        // With the store package installed, the first launch sets HAS_REQUESTED_REVIEW and starts
        // the review dialog activity with its extras; a second launch with the flag set starts
        // nothing.
        assertTrue(activity.getPreferences(0).getBoolean("HAS_REQUESTED_REVIEW", false));
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), review.getComponent().getClassName());
        assertNotNull(review.getParcelableExtra("confirmation_intent"));
        assertNotNull(review.getParcelableExtra("result_receiver"));
        assertTrue(review.hasExtra("window_flags"));
        MainActivity next = open(null);
        Phone.idle(10);
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void withoutTheStoreNothingStarts() {
        readyToReview();
        MainActivity activity = open(null);
        Phone.idle(10);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.getPreferences(0).getBoolean("HAS_REQUESTED_REVIEW", false));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Play Store app is either not installed or not the official version")));
    }
}
