/*
 * A headless fragment that requests one runtime permission as soon as it is attached, tells its
 * listener about a grant, then removes itself from the activity. Callers set permission,
 * permissionListener and activity before CommitFragmentTask adds it under viewId. onAttach needs
 * permission to build the request, and the result handler needs activity to remove the fragment.
 */
package app.nfc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.Objects;

public class PermissionFragment extends android.app.Fragment {

  /**
   * A freshly generated view id per instance, used here only as a unique fragment tag.
   */
  public final String viewId = String.valueOf(View.generateViewId());
  public String permission;
  public PermissionListener permissionListener;
  public android.app.Activity activity;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 39321, the same constant onAttach requests with, is handled. Only the
    // entry equal to permission counts.
    if (permissionListener != null && requestCode == 39321) {
      for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
        if (permissions[permissionIndex].equals(permission)) {
          // Only a grant reaches the listener; a denial reports nothing to it.
          if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
            permissionListener.onGranted();
          } else {
            Objects.requireNonNull(permissionListener);
          }
        }
      }
    }
    // Without an activity set, the fragment stays attached after the result.
    if (activity != null) {
      // Remove this fragment once the result has been handled
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          android.app.FragmentManager fm = activity.getFragmentManager();
          try {
            // Flushes pending commits so the add from CommitFragmentTask is visible to
            // findFragmentByTag.
            fm.executePendingTransactions();
          } catch (IllegalStateException e) {
          }
          android.app.Fragment oldFragment = fm.findFragmentByTag(viewId);
          if (oldFragment != null) {
            android.app.FragmentTransaction beginTransaction = fm.beginTransaction();
            beginTransaction.remove(oldFragment);
            beginTransaction.commit();
          }
        }
      });
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    String[] permissions = { permission };
    requestPermissions(permissions, 39321);
  }

  public interface PermissionListener {
    void onGranted();
  }
}
