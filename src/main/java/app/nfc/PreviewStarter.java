/*
 * Shows a PreviewDialog by replacing whatever fragment is registered under the dialog's viewId tag
 * with the dialog itself. Meant for the UI thread, where executePendingTransactions must run.
 */
package app.nfc;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class PreviewStarter implements Runnable {

    public final PreviewDialog fragment;
    public final Activity activity;

    public PreviewStarter(final PreviewDialog fragment, final Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        try {
            // Flushing first lets findFragmentByTag see an add that is still queued.
            fragmentManager.executePendingTransactions();
        }catch (IllegalStateException e){
            // ignored
        }
        Fragment existing = fragmentManager.findFragmentByTag(fragment.viewId);
        if (existing != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(existing);
            transaction.commit();
        }
        // The removal and the add are separate commits, executed in that order.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, fragment.viewId);
        transaction.commit();
    }
}
