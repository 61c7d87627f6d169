/* Stand-in for the store review client (not served by any registry): a listener entry, run on its executor once the task completes. */
package c.b.a.a.a.h;

import java.util.concurrent.Executor;

public class g<T> {
    public final Executor executor;
    public final a_2<T> listener;

    public g(Executor executor, a_2<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void a(final r<T> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
    }
}
