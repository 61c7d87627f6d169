/*
 * Wraps an expand as a Runnable; run passes this object to sheet.expand, whose listener casts it
 * back to read callback and call onExpanded.
 */
package app.nfc;

public class ExpandSheetTask implements Runnable, BottomSheetLayout.ExpandAction {
    public final BottomSheetLayout sheet; 
    public final BottomSheetLayout.ExpandCallback callback;

    public ExpandSheetTask(BottomSheetLayout sheet, BottomSheetLayout.ExpandCallback callback) {
        this.sheet = sheet;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        sheet.expand(this);
    }
}
