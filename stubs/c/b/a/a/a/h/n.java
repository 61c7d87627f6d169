/* Stand-in for the store review client (not served by any registry): the source that completes a task. */
package c.b.a.a.a.h;

public class n<T> {
    public final r<T> a = new r<>();

    public void b(T result) {
        a.a(result);
    }
}
