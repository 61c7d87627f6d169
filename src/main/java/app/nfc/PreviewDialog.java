package app.nfc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import a.b.c.a.b_2;
import a.b.c.a.d_2;
import a.b.c.a.e_2;
import a.b.c.a.f_2;
import a.b.c.a.j;
import a.b.c.a.k;
import seismic.rarity.R;

/**
 * Full-screen dialog fragment that hosts the views queued in pendingViews and forwards start, stop
 * and dismiss events to optional callbacks.
 */
public class PreviewDialog extends d_2 {

    public interface ShowCallback {
        void onShow();
    }

    public interface DismissCallback {
        void onDismiss2();
    }

    public interface StartCallback {
        void onStart();
    }

    public interface StopCallback {
        void onStop();
    }

    /**
     * Generated once per instance. PreviewStarter and setDismissCallback look the dialog up by
     * this key, so separate instances never collide.
     */
    public final String viewId = String.valueOf(View.generateViewId());

    public ShowCallback showCallback;
    public DismissCallback dismissCallback;
    public StartCallback startCallback;
    public StopCallback stopCallback;

    public FrameLayout frameLayout = null;

    /**
     * Views queued here are attached only when z first builds frameLayout. Views added after that
     * are never attached.
     */
    public final ArrayList<View> pendingViews = new ArrayList<>(0);

    public PreviewDialog() {
        Y = false;
        Dialog dialog = b0;
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        W = 0;
        X = R.style.FullScreenDialog;
    }

    @Override
    public void E() {
        E = true;
        if (startCallback != null) {
            startCallback.onStart();
        }
    }

    @Override
    public void G() {
        E = true;
        if (stopCallback != null) {
            stopCallback.onStop();
        }
    }

    /**
     * Besides storing the callback, this finds this dialog's viewId entry on the UI thread and
     * commits a transaction for it. When c() returns null, only the callback is stored.
     */
    public void setDismissCallback(final DismissCallback callback) {
        dismissCallback = callback;
        f_2 activity = c();
        if (activity != null) {
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    j fragmentManager = activity.j();
                    try {
                        fragmentManager.a();
                    }catch (IllegalStateException e){
                        // ignored
                    }
                    e_2 existing = fragmentManager.b(viewId);
                    if (existing != null) {
                        b_2 transaction = new b_2((k) fragmentManager);
                        transaction.d(new b_2.a_2(3, existing));
                        transaction.b();
                    }
                }
            });
        }

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismiss2();
        }
    }

    @Override
    public View z(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // frameLayout is built once and reused, so the hosted views survive the dialog's view
        // being recreated.
        if (frameLayout == null) {
            frameLayout = new FrameLayout(c());
            for (final View v : pendingViews) {
                frameLayout.addView(v);
            }
        }

        // A view may have only one parent, so it is detached from its previous container before
        // being returned again.
        if (frameLayout.getParent() != null) {
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        }

        return frameLayout;
    }

}
