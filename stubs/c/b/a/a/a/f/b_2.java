/* Stand-in for the store review client (not served by any registry): the receiver of the review screen's result. */
package c.b.a.a.a.f;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import c.b.a.a.a.h.n;

public class b_2 extends ResultReceiver {
    public final n result;

    public b_2(Handler handler, n result) {
        super(handler);
        this.result = result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        result.b(null);
    }
}
