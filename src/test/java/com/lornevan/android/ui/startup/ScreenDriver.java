package com.lornevan.android.ui.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevan.android.network.AuthManager;
import com.lornevan.android.network.BookingSocketManager;
import com.lornevan.android.session.AppPreferences;
import com.lornevan.android.testing.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's screens as a person would under Robolectric: starts the stand-in backend when it
 * is not running, follows the activity each screen starts, types into fields and reads the texts a
 * screen shows. Network replies arrive on the app's own threads, so waiting means idling the main
 * looper until the expected screen has been started.
 */
public final class ScreenDriver {
    /**
     * How long a test waits for a screen or a reply: a busy machine may take long to start its first
     * screens; one that never comes still fails the test.
     */
    public static final long WAIT = 120000;
    /** The screen in front; Android pauses and stops it when the next one opens. */
    private static ActivityController<? extends Activity> current;

    private ScreenDriver() {
    }

    /** The stand-in backend on 127.0.0.1:1337 (started once per JVM when nothing answers there). */
    public static void ensureServer() throws Exception {
        StandInServer.ensureRunning();
    }

    /** The state of a fresh install: no session, no saved choices, no socket. */
    public static void clearAppData() {
        reset();
        BookingSocketManager.getInstance().disconnect();
        AuthManager.getInstance().logout(true);
        AppPreferences.getInstance().prefs.edit().clear().commit();
    }

    /** Runs what is due on the main looper once. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until some screen starts an activity, and returns that intent; fails
     * after the timeout.
     */
    public static Intent waitForStartedActivity(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen was started within " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void waitUntil(String what, long timeoutMillis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A check polled by waitUntil. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts the activity an intent names, through its whole start-up (create, start, resume),
     * after pausing and stopping the screen in front, as Android does (a finished one is destroyed).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        if (current != null) {
            Activity previous = current.get();
            if (!previous.isDestroyed()) {
                current.pause().stop();
                if (previous.isFinishing()) {
                    current.destroy();
                }
            }
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            // As on a device, a screen that finishes in onCreate is neither started nor resumed
            // (this driver does not destroy it either).
            current = null;
            idle();
            return controller.get();
        }
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        current = controller;
        idle();
        return controller.get();
    }

    /** The user leaves the app: the screen in front is paused and stopped. */
    public static void leave() {
        current.pause().stop();
        idle();
    }

    /** The user comes back to the screen left by leave(); one that finishes on resume is destroyed, as Android does. */
    public static void comeBack() {
        current.restart().start().resume().topActivityResumed(true);
        if (current.get().isFinishing()) {
            current.pause().stop().destroy();
        }
        idle();
    }

    /** Forgets the screens of an earlier run (each test has a new application). */
    public static void reset() {
        current = null;
    }

    /** Types text into an EditText found by id, as the keyboard would. */
    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        EditText field = view instanceof EditText ? (EditText) view
                : ((com.lornevan.android.shared.customviews.TextInputLayout) view).getEditText();
        field.requestFocus();
        // Robolectric's Activity.getCurrentFocus() answers only what a test set.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        idle();
    }

    /**
     * Taps a view found by id, a second after the last step (the screens ignore taps within a
     * second of the last one).
     */
    public static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.findViewById(id).performClick();
        idle();
    }

    /** The texts a person sees on the screen: every shown TextView with text, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts of every row of a list (drawn as the list draws them). */
    public static List<String> listTexts(android.widget.ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collectAll(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collectAll(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** One line naming the screen and what it shows. */
    public static String describe(Activity activity) {
        return activity.getClass().getSimpleName() + ": " + visibleTexts(activity);
    }
}
