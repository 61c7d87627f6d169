/* Stand-in for the store review client (not served by any registry): a task's queue of listener entries. */
package c.b.a.a.a.h;

import java.util.ArrayList;
import java.util.List;

public class q<T> {
    public final List<g<T>> entries = new ArrayList<>();

    public synchronized void a(g<T> entry) {
        entries.add(entry);
    }

    public void b(r<T> task) {
        List<g<T>> ready;
        synchronized (this) {
            ready = new ArrayList<>(entries);
            entries.clear();
        }
        for (g<T> entry : ready) {
            entry.a(task);
        }
    }
}
