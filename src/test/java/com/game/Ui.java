package com.game;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A player's hands on the SDK's dialogs: finds views by their text or hint in the dialogs on screen, newest first. */
public class Ui {
    /**
     * A breadth-first walk: the list grows while it is looped over, with the root first.
     */
    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) out.get(i);
                for (int c = 0; c < g.getChildCount(); c++) out.add(g.getChildAt(c));
            }
        }
        return out;
    }

    public static List<View> shown() {
        List<View> out = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first, so a text shown in two dialogs resolves to the top one.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                // Views that are not shown, such as hidden ones, are skipped.
                for (View v : views(dialogs.get(i).getWindow().getDecorView())) if (v.isShown()) out.add(v);
            }
        }
        return out;
    }

    /** Closes every dialog still open, as the end of a process would (the SDK's views are singletons that check it). */
    public static void closeAll() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        // Idling runs the dismiss callbacks before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** The text view on screen showing this text (or with this hint), or null. */
    public static TextView find(String text) {
        for (View v : shown()) {
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                // The text is trimmed, and an empty field is found by its hint.
                if (text.equals(t.getText().toString().trim()) || (t.getHint() != null && text.equals(t.getHint().toString().trim()))) return t;
            }
        }
        return null;
    }

    public static void click(String text) {
        View v = null;
        for (View s : shown()) {
            // A clickable view with this exact text is preferred; otherwise the match climbs to
            // its nearest clickable ancestor.
            if (s instanceof TextView && s.hasOnClickListeners() && text.equals(((TextView) s).getText().toString().trim())) {
                v = s;
                break;
            }
        }
        if (v == null) v = find(text);
        if (v == null) throw new AssertionError("no view on screen shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Work the click posted to the main looper runs before the caller checks the screen.
        ShadowLooper.idleMainLooper();
    }

    public static void type(String hint, String text) {
        ((EditText) find(hint)).setText(text);
    }

    /** Creates and shows the SDK activity the program last asked Android to start (the login page, the support page...). */
    public static android.app.Activity openStarted() throws InterruptedException {
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // Peeking leaves the intent in place for getNextStartedActivity below.
        if (!waitUntil(() -> app.peekNextStartedActivity() != null)) throw new AssertionError("no activity was started");
        Intent next = app.getNextStartedActivity();
        try {
            Class<? extends android.app.Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class);
            return org.robolectric.Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits out the SDK's one-second guard against repeated calls (NeoUtils.onCheck, NeoManager.onCheck). */
    public static void settle() throws InterruptedException {
        // 1100 ms is 100 ms beyond the one-second guard.
        Thread.sleep(1100);
    }

    /** Lets the main looper (its clock too) and the SDK's worker threads run until cond holds (10 s at most). */
    public static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        return waitUntil(cond, 10);
    }

    /** The same, for this many seconds at most. */
    public static boolean waitUntil(BooleanSupplier cond, int seconds) throws InterruptedException {
        // seconds * 20 rounds: 10 s gives 200 rounds, each advancing the looper clock 50 ms and
        // sleeping 50 ms for worker threads.
        for (int i = 0; i < seconds * 20; i++) {
            // Advancing the clock also fires delayed runnables that are due.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
