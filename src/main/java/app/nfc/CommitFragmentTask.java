/*
 * Adds a PermissionFragment to the activity under its viewId tag, first removing any fragment
 * already held under that tag. It is a Runnable so callers can post it to the UI thread.
 */
package app.nfc;

public class CommitFragmentTask implements Runnable {

  public final PermissionFragment fragment;
  public final android.app.Activity activity;

  public CommitFragmentTask(PermissionFragment fragment, android.app.Activity activity) {
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public void run() {
    android.app.FragmentManager fragmentManager = activity.getFragmentManager();
    try {
      // Flushes queued transactions so findFragmentByTag sees earlier commits; an
      // IllegalStateException here is swallowed so the add below still happens.
      fragmentManager.executePendingTransactions();
    } catch (IllegalStateException e) {
    }
    // Drop a fragment left over under the same tag
    android.app.Fragment oldFragment = fragmentManager.findFragmentByTag(fragment.viewId);
    if (oldFragment != null) {
      android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.remove(oldFragment);
      fragmentTransaction.commit();
    }
    android.app.FragmentTransaction newTransaction = fragmentManager.beginTransaction();
    newTransaction.add(fragment, fragment.viewId);
    newTransaction.commit();
  }
}
