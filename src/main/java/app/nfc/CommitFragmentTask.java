package app.nfc;

/**
 * Adds the permission fragment under its viewId tag, first removing any fragment already under
 * that tag, so only one is attached.
 */
public class CommitFragmentTask implements Runnable {

  public final PermissionFragment fragment;
  public final a.b.d.a.h activity;

  public CommitFragmentTask(PermissionFragment fragment, a.b.d.a.h activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public void run() {
    a.b.c.a.j fragmentManager = activity.j();
    // An IllegalStateException here is ignored so the add still goes ahead.
    try {
      fragmentManager.a();
    } catch (IllegalStateException e) {
    }
    // Drop a fragment left over under the same tag
    a.b.c.a.e_2 oldFragment = fragmentManager.b(fragment.viewId);
    if (oldFragment != null) {
      a.b.c.a.k transaction = (a.b.c.a.k) fragmentManager;
      a.b.c.a.b_2 fragmentTransaction = new a.b.c.a.b_2(transaction);
      fragmentTransaction.d(
          new a.b.c.a.b_2.a_2(3, oldFragment));
      fragmentTransaction.b();
    }
    a.b.c.a.k transaction = (a.b.c.a.k) fragmentManager;
    a.b.c.a.b_2 newTransaction = new a.b.c.a.b_2(transaction);
    newTransaction.c(fragment, fragment.viewId);
    newTransaction.b();
  }
}
