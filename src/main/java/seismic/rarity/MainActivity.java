/*
 * Builds a scrollable instruction screen in code: three icon-and-text steps and a button whose
 * click starts an Iris flow, with a successful result passed to ReviewUtils.markReadyToReview. The
 * launching intent's data URI is then read for "token" and "redirect_url" query parameters. A
 * token that Token.parse accepts starts a second Iris flow; on its result the activity is marked
 * ready and an http or https redirect is opened. Without a token, two flags in the activity's
 * private preferences decide whether a rating request is built and given a ReviewTaskListener.
 */
package seismic.rarity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.review.ReviewTaskListener;
import app.review.ReviewUtils;

import c.b.a.a.a.d.f_2;
import c.b.a.a.a.f.e_2;
import c.b.a.a.a.h.g;
import c.b.a.a.a.h.n;
import c.b.a.a.a.h.r;

import app.util.NullChecks;

import iris.Iris;
import iris.Token;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.Executor;

/**
 * Holds no fields; all state is local to onCreate, so each re-creation of the activity rebuilds
 * the views and rereads the launching intent.
 */
public final class MainActivity extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Context context = this;
      // Created once and captured by the button listener, so repeated clicks reuse this instance;
      // the token path makes its own.
      final Iris iris = new Iris(this);
      LinearLayout layout = new LinearLayout(context);
      layout.setGravity(Gravity.CENTER);
      layout.setOrientation(LinearLayout.VERTICAL);
      // Full width lets Gravity.CENTER center every child horizontally inside the ScrollView.
      layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      ImageView imageView = new ImageView(context);
      imageView.setImageResource(R.drawable.ic_1);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // Each step icon is a 16 by 16 box with 40 above and 16 below, as converted by
      // ReviewUtils.dpToPx, so the 40 separates one step from the text before it.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(16));
      params.setMargins(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(40), ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(16));
      imageView.setLayoutParams(params);
      layout.addView(imageView);
      TextView textView = new TextView(context);
      textView.setText(this.getString(R.string.scan_the_machine_readable_zone_on_the_data_page_of_your_passport_or_the_back_of_your_id));
      textView.setGravity(Gravity.CENTER);
      // The text fills the width minus 16 each side and has no vertical margin, so it sits
      // directly under its icon's 16 bottom margin.
      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(0), ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(0));
      textView.setLayoutParams(params);
      layout.addView(textView);
      // Second step repeats the icon-then-text pattern, reusing the same variables for new views
      // and fresh params.
      imageView = new ImageView(context);
      imageView.setImageResource(R.drawable.ic_2);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      params = new LinearLayout.LayoutParams(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(16));
      params.setMargins(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(40), ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(16));
      imageView.setLayoutParams(params);
      layout.addView(imageView);
      textView = new TextView(context);
      textView.setText(this.getString(R.string.hold_your_passport_or_id_against_your_device_to_read_the_biometric_chip));
      textView.setGravity(Gravity.CENTER);
      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(0), ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(0));
      textView.setLayoutParams(params);
      layout.addView(textView);
      imageView = new ImageView(context);
      imageView.setImageResource(R.drawable.ic_3);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      params = new LinearLayout.LayoutParams(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(16));
      params.setMargins(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(40), ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(16));
      imageView.setLayoutParams(params);
      layout.addView(imageView);
      textView = new TextView(context);
      textView.setText(this.getString(R.string.if_required_perform_face_verification));
      textView.setGravity(Gravity.CENTER);
      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(0), ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(0));
      textView.setLayoutParams(params);
      layout.addView(textView);
      Button button = new Button(context);
      button.setText(this.getString(R.string.scan_qr_code));
      Drawable background = this.getDrawable(R.drawable.primary_button);
      button.setBackground(background);
      button.setMinWidth(ReviewUtils.dpToPx(120));
      button.setTextColor(Color.WHITE);
      // Clearing the state list animator drops the default press and elevation animation, so only
      // the custom background is drawn.
      button.setStateListAnimator(null);
      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // The 48 top margin sets the button further from the last step text than steps are from each
      // other.
      params.setMargins(ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(48), ReviewUtils.dpToPx(16), ReviewUtils.dpToPx(0));
      button.setLayoutParams(params);
      button.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View view) {
            NullChecks.checkNotNullParameter(view, "view");
            // A cancel does nothing; a result only marks readiness and leaves the screen
            // unchanged.
            iris.start(new Iris.IrisListener() {
               public void onCancel() {
               }

               public void onResult(Iris.IrisResult data) {
                  ReviewUtils.markReadyToReview(MainActivity.this);
               }
            });
         }
      });
      layout.addView(button);
      // Wrapping in a ScrollView lets the steps scroll when they exceed the screen height.
      ScrollView scrollView = new ScrollView(context);
      scrollView.addView(layout);
      scrollView.smoothScrollTo(0, 0);
      this.setContentView(scrollView);
      Intent intent = this.getIntent();
      NullChecks.checkNotNull(intent, "intent");
      Uri data = intent.getData();
      // Null when the activity was started without a data URI or the URI lacks the parameter.
      String token = data != null ? data.getQueryParameter("token") : null;
      intent = this.getIntent();
      NullChecks.checkNotNull(intent, "intent");
      data = intent.getData();
      String redirectUrl = data != null ? data.getQueryParameter("redirect_url") : null;
      // The rating request is only considered on launches without a token; a token launch skips it
      // entirely.
      if (token != null) {
         Iris tokenIris = new Iris(this);
         // Parsing happens after the content view is set, so an early return still leaves the
         // instruction screen usable.
         if (Token.parse(token) == null) {
            // An invalid token starts no check; the screen stays as it is.
            return;
         }

         // A final copy is needed for capture by the anonymous listener below.
         final String redirect = redirectUrl;
         tokenIris.start(new Iris.IrisListener() {
            public void onCancel() {
            }

            public void onResult(Iris.IrisResult data) {
               ReviewUtils.markReadyToReview(MainActivity.this);
               // With no redirect_url the result only marks readiness and the activity stays open.
               String target = redirect;
               if (target != null) {
                  Intent viewIntent = new Intent("android.intent.action.VIEW");
                  Uri uri;
                  try {
                     // The parameter is percent-decoded once more, so "+" becomes a space and
                     // "%3A" becomes ":". UTF-8 support is guaranteed by Java, so the catch only
                     // wraps a checked exception.
                     uri = Uri.parse(URLDecoder.decode(target, "UTF-8"));
                  } catch (UnsupportedEncodingException e) {
                     throw new RuntimeException(e);
                  }
                  // Only a web address is opened.
                  if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                     // A decoded value with no scheme gives a null getScheme(), which fails both
                     // comparisons, so nothing is opened. If no app handles ACTION_VIEW for the
                     // URI, startActivity throws ActivityNotFoundException.
                     MainActivity.this.startActivity(viewIntent.setData(uri));
                  }
               }

            }
         });
      } else {
         NullChecks.checkNotNullParameter(this, "activity");
         // Both flags default to false, so a fresh install asks nothing. Only READY_TO_REVIEW true
         // with HAS_REQUESTED_REVIEW false gives true; any other pair skips the request.
         boolean readyToReview = this.getPreferences(Context.MODE_PRIVATE).getBoolean("READY_TO_REVIEW", false);
         boolean hasRequestedReview = this.getPreferences(Context.MODE_PRIVATE).getBoolean("HAS_REQUESTED_REVIEW", false);
         boolean shouldRequestReview = readyToReview && !hasRequestedReview;
         if (shouldRequestReview) {
            NullChecks.checkNotNullParameter(this, "activity");
            // The component is enabled by class name within this package before the request is
            // built; DONT_KILL_APP keeps the running process alive through the change.
            this.getPackageManager().setComponentEnabledSetting(new ComponentName(this.getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            Context applicationContext = this.getApplicationContext();
            // Falls back to the activity itself when no application context is available.
            if (applicationContext == null) {
               applicationContext = this;
            }

            c.b.a.a.a.f.c_2 reviewManager = new c.b.a.a.a.f.c_2(new c.b.a.a.a.f.h(applicationContext));
            NullChecks.checkNotNull(reviewManager, "ReviewManagerFactory.create(activity)");
            c.b.a.a.a.f.h reviewService = reviewManager.a;
            f_2 logger = c.b.a.a.a.f.h.c_4;
            logger.b(Log.INFO, "requestInAppReview (%s)", new Object[]{reviewService.b});
            r task;
            // The error branch logs that the store app is missing and builds task locally, while
            // the other branch takes task from taskSource, so both leave task set for the listener
            // step below.
            if (reviewService.a == null) {
               logger.b(Log.ERROR, "Play Store app is either not installed or not the official version", new Object[0]);
               e_2 error = new e_2();
               task = new r();
               task.b(error);
            } else {
               n taskSource = new n<>();
               reviewService.a.a(new c.b.a.a.a.f.f_2(reviewService, taskSource, taskSource));
               task = taskSource.a;
            }

            NullChecks.checkNotNull(task, "manager.requestReviewFlow()");
            // The listener receives this activity and the same reviewManager, so its work runs
            // against the objects built here.
            ReviewTaskListener listener = new ReviewTaskListener(this, reviewManager);
            Executor executor = c.b.a.a.a.h.e_2.a;
            // The listener is attached with executor before task.c() is called on the next line.
            task.b.a(new g<>(executor, listener));
            task.c();
         }
      }
   }
}
