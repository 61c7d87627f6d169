/*
 * Robolectric tests of the chip-reading step. The check starts either from the button or from its
 * own Iris, the camera is shown a token and a TD3 zone, and Phone.tap holds the chip. The chip's
 * answers come from Phone.Chip.current through ChipShadow. Each test then reads the server's
 * events in arrival order, the status text on the reading sheet, and the outcomes the check's
 * listener heard.
 */
package seismic.rarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.util.Base64;

import iris.Iris;
import iris.NFC;
import iris.Token;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ChipShadow.class)
public class NfcTest {
    Phone phone;

    @After
    public void stop() {
        if (phone != null) phone.close();
    }

    /**
     * The Phone is built first, so its cameras, NFC and chip are set up before the activity is
     * built.
     */
    MainActivity launch() throws Exception {
        phone = new Phone(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the check on its own Iris and reads the zone: the chip reading has begun. */
    Iris readZone() throws Exception {
        Iris iris = new Iris(launch());
        iris.start(phone.listener);
        Phone.idle(100);
        phone.readZone(iris, Phone.TD3);
        assertEquals("INITIATED", phone.event("/api/nfc.event").getString("state"));
        return iris;
    }

    /**
     * The text that the NFC reading sheet currently shows.
     */
    String status(Iris iris) {
        return iris.nfcReader.overlay.dialogView.messageView.getText().toString();
    }

    @Test
    public void fromTheButtonToASuccessfulRead() throws Exception {
        MainActivity activity = launch();
        Iris iris = Phone.scan(activity);
        phone.readZone(iris, Phone.TD3);
        assertEquals("INITIATED", phone.event("/api/nfc.event").getString("state"));
        Phone.tap(activity);
        JSONObject completed = phone.event("/api/nfc.event");
        assertEquals("COMPLETED", completed.getString("state"));
        // Session 11 comes from Phone.token; the names, numbers and dates come from the TD3 zone,
        // and the portrait comes from Phone.PORTRAIT.
        assertEquals(11, completed.getLong("session_id"));
        assertEquals("ANNA MARIA", completed.getString("given_names"));
        assertEquals("ERIKSSON", completed.getString("surname"));
        assertEquals("UTO", completed.getString("nationality"));
        assertEquals("F", completed.getString("sex"));
        assertEquals("740812", completed.getString("date_of_birth"));
        assertEquals("ZE184226B", completed.getString("personal_number"));
        assertEquals("L898902C3", completed.getString("document_number"));
        assertEquals("120415", completed.getString("expiry_date"));
        assertEquals("P", completed.getString("document_type"));
        assertEquals("UTO", completed.getString("issuer"));
        assertEquals(Base64.encodeToString(Phone.PORTRAIT, Base64.NO_WRAP), completed.getString("portrait"));
        assertEquals(activity.getString(R.string.iris_success), status(iris));
        // The review flag is not set yet at completion, but it is set after 2000 ms of main looper
        // time.
        assertFalse(activity.getPreferences(0).getBoolean("READY_TO_REVIEW", false));
        Phone.idle(2000);
        assertTrue(activity.getPreferences(0).getBoolean("READY_TO_REVIEW", false));
    }

    @Test
    public void aZoneThatDoesNotOpenTheChipFailsWithError2() throws Exception {
        Iris iris = readZone();
        // This chip's password differs from TD3_PASSWORD, which the default chip accepts; its
        // VERIFY answer 0x63 0x00 makes the read fail with error 2, which is also shown in the
        // status.
        Phone.Chip.current = new Phone.Chip(Phone.TD3, "another password");
        Phone.tap(iris.activity);
        JSONObject failed = phone.event("/api/nfc.event");
        assertEquals("FAILED", failed.getString("state"));
        assertEquals(2, failed.getInt("error"));
        assertEquals(String.format(iris.activity.getString(R.string.iris_reading_failed_x_please_try_again), 2), status(iris));
        // There is no outcome after 1000 ms, but a cancel has come within 4000 ms in all.
        Phone.idle(1000);
        assertTrue(phone.outcomes.isEmpty());
        Phone.idle(3000);
        assertEquals(List.of("cancel"), phone.outcomes);
    }

    @Test
    public void aLostTagIsReadAgainWhenHeldAgain() throws Exception {
        Iris iris = readZone();
        // The chip answers three commands and then loses the tag on the fourth, so the status goes
        // back to the hold-your-document message. A second tap reads the whole chip because
        // loseAfter has gone negative.
        Phone.Chip.current.loseAfter = 3;
        Phone.tap(iris.activity);
        assertEquals(iris.activity.getString(R.string.iris_hold_your_passport_or_id_against_your_device_to_begin_reading), status(iris));
        Phone.tap(iris.activity);
        assertEquals("COMPLETED", phone.event("/api/nfc.event").getString("state"));
        Phone.idle(2000);
        assertEquals(List.of("result"), phone.outcomes);
    }

    @Test
    public void theCancelButtonAbortsAndCancels() throws Exception {
        Iris iris = readZone();
        // Clicking the sheet's cancel button posts ABORTED and, within 400 ms, the listener hears
        // a cancel.
        iris.nfcReader.overlay.dialogView.cancelButton.performClick();
        Phone.idle(400);
        assertEquals("ABORTED", phone.event("/api/nfc.event").getString("state"));
        assertEquals(List.of("cancel"), phone.outcomes);
    }

    @Test
    public void aChipErrorSendsTheReadErrorAndCancels() throws Exception {
        Iris iris = readZone();
        // Every command now throws IOException; the failure still carries session 11 and a generic
        // message, and the cancel comes within 3400 ms.
        Phone.Chip.current.ioError = true;
        Phone.tap(iris.activity);
        JSONObject failed = phone.event("/api/nfc.event");
        assertEquals("FAILED", failed.getString("state"));
        assertEquals(11, failed.getLong("session_id"));
        assertEquals(iris.activity.getString(R.string.iris_reading_failed_please_try_again), status(iris));
        Phone.idle(3400);
        assertEquals(List.of("cancel"), phone.outcomes);
    }

    @Test
    public void theSheetTellsTheCallerOnceItIsUp() throws Exception {
        Iris iris = readZone();
        List<String> ready = new ArrayList<>();
        // startNfc on the open overlay runs its callback once the sheet is up, within 400 ms.
        iris.nfcReader.overlay.startNfc(() -> ready.add("ready"));
        Phone.idle(400);
        assertEquals(List.of("ready"), ready);
    }

    @Test
    public void anInterruptedStartFailsWithoutReading() throws Exception {
        Iris iris = new Iris(launch());
        List<String> outcomes = new ArrayList<>();
        // With the test thread's interrupt flag set, start reports failure at once, and reader
        // mode is not on afterwards.
        Thread.currentThread().interrupt();
        iris.nfcReader.start(Token.parse(phone.token(false)), new String[] {Phone.TD3_PASSWORD}, new NFC.ResultCallback() {
            public void onResult(String g, String s, String n, String d, String t, String e, String c, String i, byte[] p) { outcomes.add("result"); }
            public void onFailure() { outcomes.add("failure"); }
        });
        assertEquals(List.of("failure"), outcomes);
        assertFalse(shadowOf(NfcAdapter.getDefaultAdapter(iris.activity)).isInReaderMode());
    }

    @Test
    public void nfcSwitchedOffOffersItsSettings() throws Exception {
        Iris iris = new Iris(launch());
        iris.start(phone.listener);
        Phone.idle(100);
        // NFC is switched off after the check starts but before the zone is read, so the alert
        // comes when chip reading would begin; its neutral button opens the NFC settings screen.
        shadowOf(NfcAdapter.getDefaultAdapter(iris.activity)).setEnabled(false);
        phone.readZone(iris, Phone.TD3);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(iris.activity.getString(R.string.iris_nfc_is_not_enabled_on_this_device), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Phone.idle(10);
        assertEquals("android.settings.NFC_SETTINGS", shadowOf(iris.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noNfcShowsTheAlertAndCancelsOnDismiss() throws Exception {
        phone = new Phone(true);
        // Comes after new Phone, which turns the NFC feature on, so this Iris is built without NFC
        // hardware. The check still posts INITIATED, and dismissing the alert posts ABORTED and
        // ends in a cancel.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Iris iris = new Iris(Robolectric.buildActivity(MainActivity.class).setup().get());
        iris.start(phone.listener);
        Phone.idle(100);
        phone.readZone(iris, Phone.TD3);
        assertEquals("INITIATED", phone.event("/api/nfc.event").getString("state"));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(iris.activity.getString(R.string.iris_nfc_is_not_available_on_this_device), shadowOf(alert).getMessage().toString());
        alert.dismiss();
        Phone.idle(10);
        assertEquals("ABORTED", phone.event("/api/nfc.event").getString("state"));
        Phone.idle(400);
        assertEquals(List.of("cancel"), phone.outcomes);
    }
}
