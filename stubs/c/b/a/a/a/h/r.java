/* Stand-in for the store review client (not served by any registry): a task: it completes once, with a result or an
 * exception, and then runs its listeners. */
package c.b.a.a.a.h;

public class r<T> {
    public final q<T> b = new q<>();
    public boolean complete;
    public T result;
    public Exception exception;

    public void a(T value) {
        synchronized (this) {
            result = value;
            complete = true;
        }
        b.b(this);
    }

    public void b(Exception error) {
        synchronized (this) {
            exception = error;
            complete = true;
        }
        b.b(this);
    }

    public void c() {
        synchronized (this) {
            if (!complete) {
                return;
            }
        }
        b.b(this);
    }

    public synchronized T d() {
        return result;
    }

    public synchronized boolean e() {
        return complete && exception == null;
    }
}
