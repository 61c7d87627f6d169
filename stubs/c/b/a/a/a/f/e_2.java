/* Stand-in for the store review client (not served by any registry): the error of a failed review request. */
package c.b.a.a.a.f;

public class e_2 extends Exception {
    public e_2() {
        super("Review request failed: the store is not available");
    }
}
