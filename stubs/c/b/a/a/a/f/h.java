/* Stand-in for the store review client (not served by any registry): the review service. The store is there only when the package
 * com.android.vending is installed; otherwise a is null. */
package c.b.a.a.a.f;

import android.content.Context;
import android.content.pm.PackageManager;

import c.b.a.a.a.d.f_2;
import c.b.a.a.a.d.p;

public class h {
    public static final f_2 c_4 = new f_2("ReviewService");
    public final Context context;
    public final p a;
    public final String b;

    public h(Context context) {
        this.context = context;
        this.b = context.getPackageName();
        p store;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            store = new p();
        } catch (PackageManager.NameNotFoundException e) {
            store = null;
        }
        this.a = store;
    }
}
