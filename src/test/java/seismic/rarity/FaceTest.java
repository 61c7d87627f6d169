/*
 * Robolectric tests of the face step that follows a chip read when the token asks for it. Each
 * test drives a Phone: camera frames carry the token, the zone and the face, a mock tag holds the
 * chip, and the event server's queue shows what the check posted. The Phone's outcome list shows
 * what the check's listener heard at the end.
 */
package seismic.rarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import app.nfc.CameraConnection;
import iris.FaceVerification;
import iris.Iris;
import iris.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ChipShadow.class)
public class FaceTest {
    Phone phone;
    ActivityController<MainActivity> controller;

    /**
     * Stops the event server of the Phone this test built, if it built one.
     */
    @After
    public void stop() {
        if (phone != null) phone.close();
    }

    /** Reads the zone and the chip with a token that asks for face verification. */
    CameraConnection startFaceCheck() throws Exception {
        phone = new Phone(true);
        // Must be set before readZone, since the token shown to the camera is built from this
        // flag.
        phone.faceVerification = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Iris iris = new Iris(controller.get());
        iris.start(phone.listener);
        Phone.idle(100);
        phone.readZone(iris, Phone.TD3);
        // Drains the nfc INITIATED event so that the next poll sees the chip result.
        phone.event("/api/nfc.event");
        Phone.tap(iris.activity);
        assertEquals("COMPLETED", phone.event("/api/nfc.event").getString("state"));
        // Running the main looper for 2000 ms brings the check to the face step and its INITIATED
        // event.
        Phone.idle(2000);
        assertEquals("INITIATED", phone.event("/api/face_verification.event").getString("state"));
        assertEquals(iris.activity.getString(R.string.iris_hold_your_device_at_arms_length_and_position_your_face_in_the_center_of_the_screen),
            iris.faceVerifier.camera.preview.messageView.getText().toString());
        return iris.faceVerifier.camera;
    }

    @Test
    public void theChipsPortraitMatches() throws Exception {
        CameraConnection camera = startFaceCheck();
        // First a 3-byte frame, then the chip portrait with 40 zero bytes appended; the face that
        // is posted is still the unpadded portrait, in base64 without line breaks.
        Phone.frame(camera, new byte[] {0, 1, 2});
        Phone.frame(camera, Arrays.copyOf(Phone.PORTRAIT, Phone.PORTRAIT.length + 40));
        Phone.frame(camera, "");
        JSONObject completed = phone.event("/api/face_verification.event");
        assertEquals("COMPLETED", completed.getString("state"));
        assertEquals(Base64.encodeToString(Phone.PORTRAIT, Base64.NO_WRAP), completed.getString("face"));
        Phone.idle(400);
        assertEquals(List.of("result"), phone.outcomes);
    }

    @Test
    public void anotherFaceFails() throws Exception {
        CameraConnection camera = startFaceCheck();
        Phone.frame(camera, "another face");
        Phone.frame(camera, "");
        JSONObject failed = phone.event("/api/face_verification.event");
        assertEquals("FAILED", failed.getString("state"));
        // Another face fails with error 1, and the check ends in a cancel rather than a result.
        assertEquals(1, failed.getInt("error"));
        assertEquals("libIris stand-in 1.0", failed.getString("version"));
        Phone.idle(400);
        assertEquals(List.of("cancel"), phone.outcomes);
    }

    @Test
    public void anInterruptedCheckCancelsWithoutOpeningTheCamera() throws Exception {
        phone = new Phone(true);
        Iris iris = new Iris(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> outcomes = new ArrayList<>();
        // Sets the test thread's interrupt flag before verifyFace, which then reports cancel at
        // once and leaves the camera's background thread unset.
        Thread.currentThread().interrupt();
        iris.faceVerifier.verifyFace(Token.parse(phone.token(true)), Phone.PORTRAIT, new FaceVerification.FaceCallback() {
            public void onSuccess(byte[] face) { outcomes.add("success"); }
            public void onCancel() { outcomes.add("cancel"); }
        });
        assertEquals(List.of("cancel"), outcomes);
        assertNull(iris.faceVerifier.camera.backgroundThread);
    }

    @Test
    public void leavingTheAppClosesTheCameraAndComingBackOpensIt() throws Exception {
        CameraConnection camera = startFaceCheck();
        assertNotNull(camera.backgroundThread);
        // Pausing and stopping the activity must clear the camera's background thread, and
        // starting and resuming it must bring one back, with frames still able to complete the
        // check.
        controller.pause().stop();
        assertNull(camera.backgroundThread);
        controller.start().resume();
        assertNotNull(camera.backgroundThread);
        Phone.frame(camera, Phone.PORTRAIT);
        Phone.frame(camera, "");
        assertEquals("COMPLETED", phone.event("/api/face_verification.event").getString("state"));
    }
}
