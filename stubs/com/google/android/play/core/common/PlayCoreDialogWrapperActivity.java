/* Stand-in for the store review client (not served by any registry): the activity that shows the store's review screen: it
 * starts the confirmation intent and reports through the result receiver. */
package com.google.android.play.core.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class PlayCoreDialogWrapperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent confirmation = getIntent().getParcelableExtra("confirmation_intent");
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        try {
            if (confirmation != null) {
                confirmation.send();
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
        if (receiver != null) {
            receiver.send(RESULT_OK, new Bundle());
        }
        finish();
    }
}
