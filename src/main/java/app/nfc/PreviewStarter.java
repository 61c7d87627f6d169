package app.nfc;

import a.b.c.a.b_2;
import a.b.c.a.e_2;
import a.b.c.a.j;
import a.b.c.a.k;
import a.b.d.a.h;

/**
 * Finds any fragment already stored under the dialog's viewId and commits it separately, before
 * the transaction that adds this dialog under that same id.
 */
public class PreviewStarter implements Runnable {

    public final PreviewDialog fragment;
    public final h activity;

    public PreviewStarter(final PreviewDialog fragment, final h activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        j fragmentManager = activity.j();
        // An IllegalStateException here is swallowed so the lookup and both commits below still
        // run.
        try {
            fragmentManager.a();
        }catch (IllegalStateException e){
            // ignored
        }
        e_2 existing = fragmentManager.b(fragment.viewId);
        if (existing != null) {
            b_2 transaction = new b_2((k) fragmentManager);
            transaction.d(new b_2.a_2(3, existing));
            transaction.b();
        }
        b_2 transaction = new b_2((k) fragmentManager);
        transaction.c(fragment, fragment.viewId);
        transaction.b();
    }
}
