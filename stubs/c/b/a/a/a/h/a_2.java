/* Stand-in for the store review client (not served by any registry): a task's completion listener. */
package c.b.a.a.a.h;

public interface a_2<T> {
    void a(r<T> task);
}
