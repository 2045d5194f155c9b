package com.game;

import android.app.Dialog;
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
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                for (View v : views(dialogs.get(i).getWindow().getDecorView())) if (v.isShown()) out.add(v);
            }
        }
        return out;
    }

    /** The text view on screen showing this text (or with this hint), or null. */
    public static TextView find(String text) {
        for (View v : shown()) {
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                if (text.equals(t.getText().toString().trim()) || (t.getHint() != null && text.equals(t.getHint().toString().trim()))) return t;
            }
        }
        return null;
    }

    public static void click(String text) {
        View v = find(text);
        if (v == null) throw new AssertionError("no view on screen shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(String hint, String text) {
        ((EditText) find(hint)).setText(text);
    }

    /** Lets the main looper (its clock too) and the SDK's worker threads run until cond holds (10 s at most). */
    public static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
