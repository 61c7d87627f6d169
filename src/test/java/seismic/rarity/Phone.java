/*
 * Gives the tests a device they can drive. A local HTTP server records every request's path and
 * body in a queue, so event() reads what the check posted in order. Shadow cameras, a shadow NFC
 * adapter and the static Chip.current serve as the hardware. Frames go straight to a
 * CameraConnection's frame listener, and ChipShadow routes every IsoDep command to Chip.current.
 * close stops the server, so each test that builds a Phone closes it afterwards.
 */
package seismic.rarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import app.nfc.CameraConnection;
import app.nfc.PreviewDialog;
import iris.Iris;
import iris.StartListener;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLooper;

/** The phone that Robolectric plays for the tests: cameras, frames, an NFC chip and an event server. */
public final class Phone implements AutoCloseable {
    public static final String TD3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10";
    public static final String TD3_PASSWORD = "L898902C3674081221204159";
    public static final String TD1 = "I<UTOD231458907<<<<<<<<<<<<<<<\n7408122F1204159UTO<<<<<<<<<<<6\nERIKSSON<<ANNA<MARIA<<<<<<<<<<";
    public static final byte[] PORTRAIT = portrait();

    /**
     * Each entry is {path, body} of one request, in the order the server got them.
     */
    public final BlockingQueue<String[]> events = new LinkedBlockingQueue<>();
    /** What the check ended in, as an IrisListener that a test starts the check with hears it. */
    public final List<String> outcomes = new ArrayList<>();
    public final Iris.IrisListener listener = new Iris.IrisListener() {
        public void onResult(Iris.IrisResult result) { outcomes.add("result"); }
        public void onCancel() { outcomes.add("cancel"); }
    };
    public final HttpServer server;
    public final String host;

    public Phone(boolean backCamera) throws IOException {
        // Port 0 lets the system pick a free port, and host is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            events.add(new String[] {exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Camera "0" faces back and is added only when asked for; camera "1" always faces front.
        if (backCamera) addCamera(context, "0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera(context, "1", CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        // Chip.current is static, so each new Phone resets it to a chip that holds TD3 and opens
        // with TD3_PASSWORD.
        Chip.current = new Chip(TD3, TD3_PASSWORD);
    }

    static void addCamera(Context context, String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, 2);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    public String token(boolean faceVerification) {
        // Session 11 and this Phone's server address go into the token, so the check posts its
        // events back here; the JSON is encoded as URL-safe base64 without padding or line breaks.
        String json = "{\"merchant_id\":7,\"session_id\":11,\"face_verification\":" + faceVerification + ",\"host\":\"" + host + "\"}";
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The next event the server got: it must have come to this path. */
    public JSONObject event(String path) throws Exception {
        // Events arrive from other threads, so this waits up to 10 s. It asserts the path of the
        // very next event, so tests must read events in order and drain the ones they don't check.
        String[] event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event for " + path, event);
        assertEquals(path, event[0]);
        return new JSONObject(event[1]);
    }

    /** Shows the camera a token link, then the zone; returns once the chip reading has started. */
    public void readZone(Iris iris, String zone) throws Exception {
        // Each content frame is followed by an empty one; the OCR COMPLETED event must come next,
        // and 400 ms of main looper time lets chip reading begin.
        CameraConnection camera = showToken(iris);
        frame(camera, zone);
        frame(camera, "");
        assertEquals("COMPLETED", event("/api/ocr.event").getString("state"));
        idle(400);
    }

    public boolean faceVerification;

    /** Shows the camera a token link; returns once the QR code is taken. */
    public CameraConnection showToken(Iris iris) throws Exception {
        CameraConnection camera = iris.qrCodeReader.overlay;
        frame(camera, "rarity://scan?token=" + token(faceVerification));
        frame(camera, "");
        assertEquals("INITIATED", event("/api/ocr.event").getString("state"));
        return camera;
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Taps "Scan QR code" and returns the Iris that the tap started. */
    public static Iris scan(MainActivity activity) {
        TestViews.find(activity, "Scan QR code").performClick();
        idle(100);
        return started(activity);
    }

    /** The Iris whose camera dialog is showing. */
    public static Iris started(MainActivity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // Reaches the Iris through the dialog's show callback, which must be a StartListener.
            if (fragment instanceof PreviewDialog) return ((StartListener) ((PreviewDialog) fragment).showCallback).iris;
        }
        throw new AssertionError("no camera dialog");
    }

    /** The camera shows a frame whose plane 0 holds these bytes, at least 66 ms after the last. */
    public static void frame(CameraConnection camera, byte[] bytes) throws InterruptedException {
        // Sleeping 70 ms keeps the real-time gap to the previous frame above 66 ms; the looper is
        // then idled so pending work runs before the frame arrives.
        Thread.sleep(70);
        idle(100);
        // The frame is built with no image; acquire takes the camera lock without being
        // interruptible and only then creates the image from the bytes. After onFrame, the main
        // looper is idled again to run whatever the frame set off.
        camera.frameListener.onFrame(new CameraConnection.ImageFrame(null, camera.cameraLock) {
            @Override
            public void acquire() {
                lock.acquireUninterruptibly();
                image = new TestImage(bytes);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void frame(CameraConnection camera, String text) throws InterruptedException {
        // Text is sent as its US-ASCII bytes, so "" gives an empty frame.
        frame(camera, text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Holds the chip to the phone. */
    public static void tap(Context context) {
        // A mock tag with the ISO-DEP technology, so IsoDep commands sent to it are answered by
        // ChipShadow.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).dispatchTagDiscovered(tag);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    static byte[] portrait() {
        byte[] bytes = new byte[600];
        // Byte i is i*7+1 cut to 8 bits, e.g. 1, 8, 15, and byte 37 is 260, stored as 4.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7 + 1);
        return bytes;
    }

    /**
     * An Image of one row whose width is the byte count; its single plane has pixel stride 1 and a
     * row stride equal to that width, so plane 0 holds exactly the given bytes.
     */
    static final class TestImage extends Image {
        final ByteBuffer buffer;

        TestImage(byte[] bytes) {
            buffer = ByteBuffer.allocateDirect(bytes.length);
            buffer.put(bytes).rewind();
        }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return buffer.capacity(); }
        @Override public int getHeight() { return 1; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }
        @Override public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return buffer.capacity(); }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            }};
        }
    }

    /** A document's chip: it answers plain ISO 7816-4 commands from a zone and a portrait. */
    public static final class Chip {
        /**
         * Shared by all tests and replaced by each new Phone; tests may swap it or change its
         * fields before tapping.
         */
        static Chip current;
        /**
         * File 1 is the zone in US-ASCII and file 2 is the portrait.
         */
        final byte[][] files;
        final String password;
        byte[] selected;
        /** Commands to answer before the tag is lost once (negative: never). */
        public int loseAfter = -1;
        public boolean ioError;

        public Chip(String zone, String password) {
            files = new byte[][] {zone.getBytes(StandardCharsets.US_ASCII), PORTRAIT};
            this.password = password;
        }

        byte[] answer(byte[] command) throws IOException {
            // With loseAfter at 3, three commands are answered and the fourth throws
            // TagLostException; the counter then keeps falling below zero, so the tag is lost only
            // once.
            if (loseAfter-- == 0) throw new TagLostException();
            if (ioError) throw new IOException("chip error");
            int ins = command[1] & 0xFF;
            // INS 0x20 (VERIFY) compares the command data, whose length is in byte 4, with the
            // password; a mismatch answers status 0x63 0x00 with no data.
            if (ins == 0x20) {
                String given = new String(command, 5, command[4], StandardCharsets.US_ASCII);
                return given.equals(password) ? ok(new byte[0]) : new byte[] {0x63, 0x00};
            }
            // INS 0xA4 with P1 0x02 (SELECT) picks a file by the second data byte, counted from 1;
            // any other SELECT is only acknowledged.
            if (ins == 0xA4 && command[2] == 0x02) selected = files[command[6] - 1];
            if (ins == 0xB0) {
                // READ BINARY takes the offset from P1 and P2 and the length from byte 4, clipped
                // at the file's end. For example, P1 0x01, P2 0x00 and length 0x80 on the 600-byte
                // portrait give offset 256 and bytes 256 to 383; an offset past the end gives no
                // data.
                int offset = (command[2] & 0xFF) << 8 | (command[3] & 0xFF);
                int end = Math.min(selected.length, offset + (command[4] & 0xFF));
                return ok(Arrays.copyOfRange(selected, Math.min(offset, end), end));
            }
            return ok(new byte[0]);
        }

        static byte[] ok(byte[] data) {
            // Appends status 0x90 0x00; copyOf already leaves the last byte 0.
            byte[] answer = Arrays.copyOf(data, data.length + 2);
            answer[data.length] = (byte) 0x90;
            return answer;
        }
    }

    @Implements(IsoDep.class)
    public static class ChipShadow extends ShadowIsoDep {
        @Implementation
        @Override
        protected byte[] transceive(byte[] command) throws IOException {
            return Chip.current.answer(command);
        }
    }
}
