package app.review;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util.NullChecks;

import c.b.a.a.a.f.b_2;
import c.b.a.a.a.f.c_2;
import c.b.a.a.a.h.n;
import c.b.a.a.a.h.r;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import java.util.Objects;

/**
 * Listens for when the review info has completed its initial request.
 *
 * Launches the Google Play review screen if the info request was successful.
 */
public final class ReviewTaskListener implements c.b.a.a.a.h.a_2<ReviewInfo>
{

  public final Activity activity;
  public final c_2 dialogFlow;

  /**
   * @param activity The activity currently in the foreground.
   * @param dialogFlow Review manager used to launch the review flow.
   */
  public ReviewTaskListener(Activity activity, c_2 dialogFlow)
  {
    this.activity = activity;
    this.dialogFlow = dialogFlow;
  }

  @Override
  /**
   * Called when the info request was completed. Launches Google Play review screen if info request was successful
   * @param task Request response.
   */
  public final void a(r<ReviewInfo> task)
  {
    NullChecks.checkNotNullParameter(task, "task");
    // Only a successful request yields a ReviewInfo. A failed one does nothing and leaves
    // HAS_REQUESTED_REVIEW unset.
    if (task.e())
    {
      // The flag is recorded before the review screen is started, so it is set even if the launch
      // then fails.
      SharedPreferences preferences = this.activity.getPreferences(Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("HAS_REQUESTED_REVIEW", true);
      editor.apply();
      c_2 flow = this.dialogFlow;
      Activity act = this.activity;
      ReviewInfo info = task.d();

      Objects.requireNonNull(flow);
      Intent intent = new Intent(act, PlayCoreDialogWrapperActivity.class);
      intent.putExtra("confirmation_intent", info.a());
      // The wrapper activity receives the caller's current system UI visibility flags along with
      // the confirmation intent.
      intent.putExtra("window_flags", act.getWindow().getDecorView().getWindowSystemUiVisibility());
      n resultSlot = new n<>();
      // The result receiver reports on flow.b and writes into resultSlot.
      intent.putExtra("result_receiver", new b_2(flow.b, resultSlot));
      act.startActivity(intent);
    }
  }
}
