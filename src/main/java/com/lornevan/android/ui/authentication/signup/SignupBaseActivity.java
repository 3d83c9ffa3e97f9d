/*
 * Base activity for the sign-up screens. It logs each launch's intent extras to the Crashlytics
 * log, wraps the context with Calligraphy, and sets up a toolbar with a back arrow whenever the
 * inflated layout contains R.id.toolbar. Subclasses pass their own wheel to showProgress, and
 * hideProgress undoes it; showDialog hides any wheel first, so showing an error also ends the
 * loading state. Both error methods go through showDialog and keep the latest dialog in one field,
 * which onDestroy dismisses. Resume and pause are forwarded to Adjust and to ReserveApplication's
 * socket timer, which is stopped while a sign-up screen is in front and started when it pauses.
 */
package com.lornevan.android.ui.authentication.signup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.lornevan.android.R;
import com.lornevan.android.ReserveApplication;
import com.lornevan.android.shared.models.Model;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("Registered")
public class SignupBaseActivity extends AppCompatActivity {
   private ProgressWheel progressWheel;
   private AlertDialog dialog;
   private long lastClickTime;
   private View.OnClickListener progressClickListener;

   /**
    * Each extra is logged as [key=value], for example [changeFirstPage=true]; an intent with no
    * extras logs "[blank]". The logging runs before super.onCreate.
    */
   @Override protected void onCreate(final Bundle savedInstanceState) {
      final Intent intent = getIntent();
      final String logTag = getClass().getSimpleName();
      final Bundle extras = intent.getExtras();
      if (extras != null) {
         for (final String k : extras.keySet()) {
            Crashlytics.getInstance().core.log(Log.DEBUG, logTag, "[" + k + "=" + extras.get(k) + "]");
         }
      } else {
         Crashlytics.getInstance().core.log(Log.DEBUG, logTag, "[blank]");
      }
      super.onCreate(savedInstanceState);
   }

   @Override protected void attachBaseContext(final Context newBase) {
      super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
   }

   /**
    * Both setContentView overloads look for R.id.toolbar after the layout is set, so a layout
    * without that id gets no toolbar setup.
    */
   @Override public void setContentView(final int layoutResID) {
      super.setContentView(layoutResID);
      if (findViewById(R.id.toolbar) != null) {
         setupToolbar();
      }
   }

   @Override public void setContentView(final View view) {
      super.setContentView(view);
      if (findViewById(R.id.toolbar) != null) {
         setupToolbar();
      }
   }

   /**
    * Hides the title and shows the up button with the icon from getNavigationIcon, which a
    * subclass can override to use a different arrow.
    */
   private void setupToolbar() {
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
      getSupportActionBar();
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(getNavigationIcon());
   }

   protected int getNavigationIcon() {
      return R.drawable.signup_arrow_back;
   }

   /**
    * No dialog is built while the activity is finishing, but the wheel is hidden either way. The
    * OK button does nothing beyond closing the dialog. The dialog field keeps the newest dialog,
    * so showConnectionError and onDestroy can see it.
    */
   private void showDialog(final String title, final String message) {
      hideProgress();
      if (!isFinishing()) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(title)
                 .setMessage(message)
                 .setCancelable(true)
                 .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                 });

         dialog = builder.create();
         dialog.show();
      }
   }

   /**
    * Skipped while a dialog is on screen, so repeated network failures don't stack identical
    * dialogs.
    */
   public final void showConnectionError() {
      if (dialog == null || !dialog.isShowing()) {
         showDialog(getString(R.string.connection_error), getString(R.string.connection_error_message));
      }
   }

   /**
    * Uses a top-level "message" if there is one; otherwise the key is passed to Model.searchJson.
    * A primitive is shown as its string, so {"message":"Email taken"} shows "Email taken" and
    * {"message":42} shows "42". Any other element is shown as its JSON text. A missing or
    * JSON-null message falls back to the connection error.
    */
   final void showErrorFromResponse(JsonObject response) {
      JsonElement s;
      if (response.has("message")) {
         s = response.get("message");
      } else {
         s = Model.searchJson("message", response);
      }
      String m = null;
      if (s != null && !s.isJsonNull()) {
         m = s instanceof JsonPrimitive ? s.getAsString() : s.toString();
      }
      if (m != null) {
         showDialog(getString(R.string.oops), m);
      } else {
         showConnectionError();
      }
   }

   /**
    * Stores the wheel so that hideProgress can stop it later. The do-nothing click listener is
    * created and attached only while progressClickListener is still null, so only the wheel passed
    * on the first call receives it.
    */
   public final void showProgress(ProgressWheel progressWheel) {
      this.progressWheel = progressWheel;
      progressWheel.setVisibility(View.VISIBLE);
      progressWheel.spin();
      if (progressClickListener == null) {
         progressClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // consumes clicks so they can't reach the buttons
            }
         };
         progressWheel.setOnClickListener(progressClickListener);
      }
   }

   /**
    * Does nothing when no wheel is held. Clearing the field makes a second call a no-op.
    */
   public final void hideProgress() {
      if (progressWheel != null) {
         progressWheel.stopSpinning();
         progressWheel.setVisibility(View.GONE);
         progressWheel = null;
      }
   }

   /**
    * Returns true for a call made within 1000 ms of the last accepted call, and only accepted
    * calls update lastClickTime. For example, taps at t, t+600 ms and t+1100 ms return false, true
    * and false.
    */
   public final boolean isThrottled() {
      if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
         return true;
      } else {
         lastClickTime = SystemClock.elapsedRealtime();
         return false;
      }
   }

   /**
    * The next screen's onResume stops the timer again after this screen's onPause starts it, so it
    * runs only while no sign-up screen is in front.
    */
   @Override protected void onResume() {
      super.onResume();
      Adjust.onResume();
      ReserveApplication.stopSocketTimer();
   }

   @Override protected void onPause() {
      super.onPause();
      Adjust.onPause();
      ReserveApplication.startSocketTimer();
   }

   /**
    * Dismisses the last dialog so that it doesn't outlive the activity's window.
    */
   @Override protected void onDestroy() {
      if (dialog != null) {
         dialog.dismiss();
      }
      super.onDestroy();
   }
}
