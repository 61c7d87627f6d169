/*
 * Analyses camera frames in two phases selected by tokens[0]. While it is null, frames go to the
 * QR reader; when the reader's state is 2, its text is parsed as a URI and its token query
 * parameter as a Token, and the user is told to scan the document's machine-readable zone. Once a
 * token is set, frames go to the OCR engine; when its state is 2, a COMPLETED event is posted, the
 * overlay is closed and NFC reading starts with the token and the passwords from OCR.
 * lastFrameTime throttles analysis in both phases, and events are posted only for tokens carrying
 * a session id.
 */
package app.nfc;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.net.Uri;

import iris.HTTP;
import iris.IrisResultHandler;
import iris.QRCodeAndOCR;
import iris.Queue;
import iris.Token;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import seismic.rarity.R;

public class OcrFrameAnalyzer implements CameraConnection.FrameCallback {
    public final QRCodeAndOCR ocr;
    public final Token[] tokens;
    public final QRCodeAndOCR.ResultListener resultCallback;
    public final AtomicLong lastFrameTime;

    public OcrFrameAnalyzer(
        QRCodeAndOCR ocr,
        Token[] tokens,
        QRCodeAndOCR.ResultListener resultCallback, 
        AtomicLong lastFrameTime) {
            this.ocr = ocr;
            this.tokens = tokens;
            this.resultCallback = resultCallback;
            this.lastFrameTime = lastFrameTime;
    }
     
    @Override
    public void onFrame(CameraConnection.ImageFrame frame) {
        if (tokens[0] == null) {
            if (ocr._qr_code_reader_state() == 2) {
                Uri uri = Uri.parse(ocr._qr_code_reader_data());
                // A URI that is not hierarchical has no query, so it is treated as having no
                // token.
                tokens[0] = uri.isHierarchical() ? Token.parse(uri.getQueryParameter("token")) : null;
                if (tokens[0] != null) {
                    DisplayUtils.vibrate(ocr.context, 100);
                    if (tokens[0].sessionId != null) {
                        HTTP.post(tokens[0].host, "/api/ocr.event", new JSONObject() {{
                            try {
                                put("merchant_id", tokens[0].merchantId);
                                put("session_id", tokens[0].sessionId);
                                put("state", "INITIATED");
                                put("application_identifier", ocr.applicationIdentifier);
                                put("install_identifier", ocr.installIdentifier);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }});
                    }
                    // From the next frame on tokens[0] is set, so frames go to the OCR branch
                    // instead.
                    ocr.overlay.preview.setAlertMessage(ocr.context.getString(R.string.iris_scan_the_machine_readable_zone_on_the_data_page_of_your_passport_or_the_back_of_your_id));
                } else {
                    // A QR code without a token: the reader looks for the next one.
                    ocr._qr_code_reader_clear();
                }
                // The frame that delivered the result is not analysed.
                return;
            }
            // analyse at most one frame every 66 ms
            long now = System.currentTimeMillis();
            // With the last run at 1000 ms, a frame at 1050 is skipped because 1066 > 1050, while
            // one at 1066 runs.
            if (lastFrameTime.get() + 66 > now) return;
            lastFrameTime.set(now);
            try {
                // The frame is acquired before its planes are read; the finally block releases it
                // on every path, including the unsupported-format throw.
                frame.acquire();
                switch (frame.getFormat()) {
                    case ImageFormat.YUV_420_888:
                        // Only plane 0 is passed, which for YUV_420_888 is the luminance plane.
                        // The last argument is the sensor orientation in quarter turns, so 270
                        // degrees gives 3.
                        ocr._qr_code_reader_run(
                            frame.getPlanes()[0].getBuffer(), 
                            frame.getWidth(), 
                            frame.getHeight(), 
                            0,
                            ocr.overlay.sensorOrientation / 90);
                        break;
                    case PixelFormat.RGBA_8888:
                        ocr._qr_code_reader_run(
                            frame.getPlanes()[0].getBuffer(), 
                            frame.getWidth(), 
                            frame.getHeight(), 
                            2,
                            ocr.overlay.sensorOrientation / 90);
                        break;
                    default: 
                        throw new RuntimeException("CameraConnection is returning an unsupported image format");
                }
            } catch (IllegalStateException e) {
                // ignored; the frame is released below
            } finally {
                frame.release();
            }
        } else {
            // OCR phase: a token was read from the QR code, and frames now feed the
            // machine-readable-zone reader.
            if (ocr._ocr_state() == 2) {
                DisplayUtils.vibrate(ocr.context, 100);
                if (tokens[0].sessionId != null) {
                    HTTP.post(tokens[0].host, "/api/ocr.event", new JSONObject() {{
                        try {
                            put("merchant_id", tokens[0].merchantId);
                            put("session_id", tokens[0].sessionId);
                            put("state", "COMPLETED");
                            put("application_identifier", ocr.applicationIdentifier);
                            put("install_identifier", ocr.installIdentifier);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }});
                }
                // Frame processing is stopped before the overlay closes, so no further results
                // arrive while NFC starts.
                Queue._stop();
                ocr.overlay.close(new CameraConnection.CloseCallback() {
                    @Override
                    public void onClosed() {
                        ocr.reader.resumeCallback = null;
                        ocr.reader.pauseCallback = null;
                        ocr.lock.release();
                        // Token and passwords are read only after the camera has closed, then
                        // handed to the NFC reader with a callback bound to the same token.
                        Token token = tokens[0];
                        String[] passwords = ocr._ocr_passwords();
                        IrisResultHandler handler = (IrisResultHandler) resultCallback;
                        // resultCallback must be an IrisResultHandler; the cast throws otherwise.
                        handler.starter.iris.nfcReader.start(token, passwords, new NfcResultCallback(handler, token));
                    }
                });
                return;
            }
            // analyse at most one frame every 66 ms
            long now = System.currentTimeMillis();
            if (lastFrameTime.get() + 66 > now) return;
            lastFrameTime.set(now);
            try {
                frame.acquire();
                switch (frame.getFormat()) {
                    case ImageFormat.YUV_420_888:
                        ocr._ocr_run(
                            frame.getPlanes()[0].getBuffer(), 
                            frame.getWidth(), 
                            frame.getHeight(), 
                            0,
                            ocr.overlay.sensorOrientation / 90);
                        break;
                    case PixelFormat.RGBA_8888:
                        ocr._ocr_run(
                            frame.getPlanes()[0].getBuffer(), 
                            frame.getWidth(), 
                            frame.getHeight(), 
                            2,
                            ocr.overlay.sensorOrientation / 90);
                        break;
                    default: 
                        throw new RuntimeException("CameraConnection is returning an unsupported image format");
                }
            } catch (IllegalStateException e) {
                // ignored; the frame is released below
            } finally {
                frame.release();
            }
        }
    }
}
