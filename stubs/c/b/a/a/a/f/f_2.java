/* Stand-in for the store review client (not served by any registry): one review request: it answers with a ReviewInfo whose
 * intent views the app's page in the store. */
package c.b.a.a.a.f;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import c.b.a.a.a.h.n;

import com.google.android.play.core.review.ReviewInfo;

public class f_2 implements Runnable {
    public final h service;
    public final n source;
    public final n target;

    public f_2(h service, n source, n target) {
        this.service = service;
        this.source = source;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + service.b));
        target.b(new ReviewInfo(PendingIntent.getActivity(service.context, 0, intent, PendingIntent.FLAG_IMMUTABLE)));
    }
}
