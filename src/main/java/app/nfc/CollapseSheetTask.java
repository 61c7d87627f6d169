/*
 * Wraps a collapse as a Runnable: run starts sheet.collapse with this object as its end action,
 * and invoke then calls the optional CollapseCallback after the animation ends or is cancelled.
 */
package app.nfc;

public class CollapseSheetTask implements Runnable, BottomSheetLayout.OnEndAction {
    public final BottomSheetLayout sheet; 
    public final BottomSheetLayout.CollapseCallback callback;

    public CollapseSheetTask(BottomSheetLayout sheet, BottomSheetLayout.CollapseCallback callback) { 
        this.sheet = sheet;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        sheet.collapse(this);
    }

    @Override public void invoke() {
        if (callback != null) callback.onCollapsed();
    }
}
