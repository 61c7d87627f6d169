/* Stand-in for the store review client (not served by any registry): the connection to the store app, which runs each request. */
package c.b.a.a.a.d;

public class p {
    public void a(Runnable request) {
        request.run();
    }
}
