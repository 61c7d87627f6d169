/*
 * Links QR and OCR results back to Iris through StartListener.
 */
package iris;

public class IrisResultHandler implements QRCodeAndOCR.ResultListener {

  public final StartListener starter;

  public IrisResultHandler(StartListener _starter) {
      starter = _starter;
  }
}
