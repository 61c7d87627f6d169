/* Stand-in for the store review client (not served by any registry): its logger. */
package c.b.a.a.a.d;

import android.util.Log;

public class f_2 {
    public final String tag;

    public f_2(String tag) {
        this.tag = tag;
    }

    public void b(int priority, String format, Object[] args) {
        Log.println(priority, tag, String.format(format, args));
    }
}
