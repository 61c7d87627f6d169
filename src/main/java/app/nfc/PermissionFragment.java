package app.nfc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.Objects;

/**
 * Requests one permission when attached, and removes itself once the result arrives.
 */
public class PermissionFragment extends a.b.c.a.e_2 {

  /**
   * Distinct per instance, and used as the fragment tag.
   */
  public final String viewId = String.valueOf(View.generateViewId());
  public String permission;
  public PermissionListener permissionListener;
  public a.b.d.a.h activity;

  @Override
  public void F(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 39321, the same constant x adds, is handled. Only the entry equal to
    // permission counts, and the listener must be a CameraConnection.PermissionCallback.
    if (permissionListener != null && requestCode == 39321) {
      for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
        if (permissions[permissionIndex].equals(permission)) {
          if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED) {
            ((CameraConnection.PermissionCallback) permissionListener).onGranted();
          } else {
            Objects.requireNonNull((CameraConnection.PermissionCallback) permissionListener);
          }
        }
      }
    }
    // With no activity set, the fragment stays attached.
    if (activity != null) {
      // Remove this fragment once the result has been handled
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          a.b.c.a.j fm = activity.j();
          try {
            fm.a();
          } catch (IllegalStateException e) {
          }
          a.b.c.a.e_2 oldFragment = fm.b(viewId);
          if (oldFragment != null) {
            a.b.c.a.k ft = (a.b.c.a.k) fm;
            a.b.c.a.b_2 beginTransaction = new a.b.c.a.b_2(ft);
            beginTransaction.d(
                new a.b.c.a.b_2.a_2(
                    3,
                    oldFragment));
            beginTransaction.b();
          }
        }
      });
    }
  }

  @Override
  public void x(Context context) {
    super.x(context);
    String[] permissions = { permission };
    a.b.c.a.i context1 = s;
    if (context1 == null) {
      throw new IllegalStateException("Fragment " + this + " not attached to Activity");
    } else {
      a.b.c.a.f_2 fragmentManager = ((a.b.c.a.f_2.b_2) context1).this$0;
      Objects.requireNonNull(fragmentManager);
      a.b.c.a.f_2.i(39321);
      try {
        fragmentManager.i = true;
        // + binds before <<, so this is (h(this) + 1) << 16. For example, 0 gives 65536, and
        // adding 39321 gives 104857.
        int requestCodex = fragmentManager.h(this) + 1 << 16;
        a.b.c.a.a_2.a(fragmentManager, permissions, requestCodex + 39321);
      } finally {
        fragmentManager.i = false;
      }
    }
  }

  public interface PermissionListener {
  }
}
