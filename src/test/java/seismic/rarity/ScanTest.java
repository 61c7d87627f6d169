/*
 * Runs the scanning flow under Robolectric with a Phone and a launched MainActivity. Each test
 * feeds an Iris camera frames, permission results or dismiss callbacks. It then checks the events
 * Phone recorded, the messages on screen and the outcomes list. The Phone lives in a field so that
 * stop can close it after every test.
 */
package seismic.rarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;

import app.nfc.CameraConnection;
import app.nfc.PermissionFragment;
import iris.Iris;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    Phone phone;

    @After
    public void stop() {
        // phone stays null if the Phone constructor throws inside launch, so the guard keeps the
        // cleanup from masking that failure.
        if (phone != null) phone.close();
    }

    /**
     * The Phone is built first, then setup() takes MainActivity through create, start and resume
     * before the instance is returned.
     */
    MainActivity launch(boolean backCamera) throws Exception {
        phone = new Phone(backCamera);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Entry point for tests that need a reader already running: Iris wraps the activity, starts
     * with Phone's listener, and Phone.idle(100) runs before the Iris is handed back.
     */
    Iris start(boolean backCamera) throws Exception {
        Iris iris = new Iris(launch(backCamera));
        iris.start(phone.listener);
        Phone.idle(100);
        return iris;
    }

    @Test
    public void qrCodeThenZoneStartsTheChipReading() throws Exception {
        MainActivity activity = launch(true);
        Iris iris = Phone.scan(activity);
        CameraConnection camera = iris.qrCodeReader.overlay;
        Phone.frame(camera, "https://verify.example/start?token=" + phone.token(false));
        // A token QR code followed by an empty frame must yield one INITIATED OCR event with
        // merchant 7, session 11, the package name and the install identifier.
        Phone.frame(camera, "");
        JSONObject initiated = phone.event("/api/ocr.event");
        assertEquals("INITIATED", initiated.getString("state"));
        assertEquals(7, initiated.getLong("merchant_id"));
        assertEquals(11, initiated.getLong("session_id"));
        assertEquals("seismic.rarity", initiated.getString("application_identifier"));
        // The identifier must match the one stored in the "MainActivity" preferences; the ""
        // default applies only when that key is absent.
        assertEquals(activity.getSharedPreferences("MainActivity", 0).getString("IRIS_INSTALL_IDENTIFIER", ""), initiated.getString("install_identifier"));
        assertEquals(activity.getString(R.string.iris_scan_the_machine_readable_zone_on_the_data_page_of_your_passport_or_the_back_of_your_id),
            camera.preview.messageView.getText().toString());

        // A TD3 zone and an empty frame must give COMPLETED with the same install identifier, and
        // after idle(400) the NFC reader reports INITIATED and shows its hold prompt.
        Phone.frame(camera, Phone.TD3);
        Phone.frame(camera, "");
        JSONObject completed = phone.event("/api/ocr.event");
        assertEquals("COMPLETED", completed.getString("state"));
        assertEquals(initiated.getString("install_identifier"), completed.getString("install_identifier"));
        Phone.idle(400);
        assertEquals("INITIATED", phone.event("/api/nfc.event").getString("state"));
        assertEquals(activity.getString(R.string.iris_hold_your_passport_or_id_against_your_device_to_begin_reading),
            iris.nfcReader.overlay.dialogView.messageView.getText().toString());
    }

    @Test
    public void zoneReaderTakesOnlyZonesWithRightCheckDigits() throws Exception {
        Iris iris = start(true);
        phone.showToken(iris);
        CameraConnection camera = iris.qrCodeReader.overlay;
        // Changing one digit, 2 to 3, makes the zone fail, so the state stays 0; the TD1 zone then
        // passes, the state becomes 2 and the first password is the 24-character string.
        Phone.frame(camera, Phone.TD3.replace("7408122F", "7408123F"));
        assertEquals(0, iris.qrCodeReader._ocr_state());
        Phone.frame(camera, Phone.TD1);
        assertEquals(2, iris.qrCodeReader._ocr_state());
        assertEquals("D23145890774081221204159", iris.qrCodeReader._ocr_passwords()[0]);
    }

    @Test
    public void aQrCodeWithoutATokenIsPassedOver() throws Exception {
        Iris iris = start(true);
        // A mailto code carries no token, so the reader must still accept the token that showToken
        // presents afterwards.
        Phone.frame(iris.qrCodeReader.overlay, "mailto:help@shop.example");
        Phone.frame(iris.qrCodeReader.overlay, "");
        phone.showToken(iris);
    }

    @Test
    public void withoutTheCameraPermissionAGrantOpensTheCamera() throws Exception {
        Iris iris = new Iris(launch(true));
        // Denying before start keeps the camera closed, so backgroundThread is null until the
        // grant arrives.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        iris.start(phone.listener);
        Phone.idle(100);
        CameraConnection camera = iris.qrCodeReader.overlay;
        assertNull(camera.backgroundThread);
        PermissionFragment request = null;
        for (Fragment fragment : iris.activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PermissionFragment) request = (PermissionFragment) fragment;
        }
        // The same request code 39321 is expected on the started activity and is passed back with
        // the grant; only then does the camera thread exist.
        assertEquals(39321, shadowOf(iris.activity).getNextStartedActivityForResult().requestCode);
        request.onRequestPermissionsResult(39321, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(camera.backgroundThread);
    }

    @Test
    public void dismissingTheCameraSheetAbortsAndCancels() throws Exception {
        Iris iris = start(true);
        CameraConnection camera = phone.showToken(iris);
        // Calling the dismiss listener directly must log ABORTED, and after idle the only outcome
        // is "cancel".
        camera.preview.dismissListener.onDismiss();
        assertEquals("ABORTED", phone.event("/api/ocr.event").getString("state"));
        Phone.idle(400);
        assertEquals(List.of("cancel"), phone.outcomes);
    }

    @Test
    public void noBackCameraShowsTheAlertAndCancelsOnDismiss() throws Exception {
        // With false no back camera exists, so an alert shows; dismissing it cancels and no event
        // is recorded.
        start(false);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();
        Phone.idle(400);
        assertEquals(List.of("cancel"), phone.outcomes);
        assertTrue(phone.events.isEmpty());
    }
}
