/*
 * Non-cancelable full-screen dialog fragment that hosts the camera views queued in pendingViews.
 * It reports its lifecycle through optional callbacks: show through DialogShowListener, onStart as
 * resume, onStop as pause, and dismiss. PreviewStarter adds it under its viewId tag. One
 * FrameLayout is built on the first onCreateView and reused afterwards.
 */
package app.nfc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import seismic.rarity.R;

public class PreviewDialog extends DialogFragment {

    public interface ShowCallback {
        void onShow();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface PauseCallback {
        void onPause();
    }

    public interface ResumeCallback {
        void onResume();
    }

    /**
     * Unique per instance and used as this fragment's tag in the fragment manager.
     */
    public final String viewId = String.valueOf(View.generateViewId());

    public ShowCallback showCallback;
    public DismissCallback dismissCallback;
    public PauseCallback pauseCallback;
    public ResumeCallback resumeCallback;

    public FrameLayout frameLayout = null;

    /**
     * Views queued here are attached only when onCreateView first builds frameLayout. Views added
     * after that are never attached.
     */
    public final ArrayList<View> pendingViews = new ArrayList<>(0);

    public PreviewDialog() {
        setCancelable(false);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pauseCallback != null) {
            pauseCallback.onPause();
        }
    }

    @Override
    public void onStart() {
        // Installed before super.onStart, which shows the dialog, so the first show is reported.
        getDialog().setOnShowListener(new DialogShowListener(this));
        super.onStart();
        if (resumeCallback != null) {
            resumeCallback.onResume();
        }
    }

    /**
     * Besides storing the callback, this finds this dialog's viewId entry on the UI thread and
     * commits a transaction for it. When getActivity() returns null, only the callback is stored.
     */
    public void setDismissCallback(final DismissCallback callback) {
        dismissCallback = callback;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    try {
                        // Flushes queued transactions so the tag lookup sees them; if it throws,
                        // the lookup uses what is already committed.
                        fragmentManager.executePendingTransactions();
                    }catch (IllegalStateException e){
                        // ignored
                    }
                    Fragment existing = fragmentManager.findFragmentByTag(viewId);
                    if (existing != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(existing);
                        transaction.commit();
                    }
                }
            });
        }

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once, so a recreated view reuses the same layout and the queued views are not
        // added again.
        if (frameLayout == null) {
            frameLayout = new FrameLayout(getActivity());
            for (final View v : pendingViews) {
                frameLayout.addView(v);
            }
        }

        // A view can have only one parent, so the layout is detached from a previous container
        // before it is returned.
        if (frameLayout.getParent() != null) {
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        }

        return frameLayout;
    }

}
