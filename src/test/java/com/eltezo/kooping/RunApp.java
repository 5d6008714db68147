/*
 * Runs the app from its launch intent for a set time against a local test server, as a landscape
 * TV screen with touch mode off, and prints what it sees. The run loop ticks every 100 ms: it
 * advances the main looper, starts the services the app asked for, switches screens when an
 * activity is started or the shown one finishes, optionally binds the shown code, and presses keys
 * at their scheduled seconds. Screens live in a stack of ActivityControllers that start, back and
 * leaveTop keep in step with lifecycle calls. Each screen change saves a PNG of the window and of
 * any showing dialog and prints its visible texts.
 */
package com.eltezo.kooping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eltezo.kooping.api.KooPingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import backend.KooPingServerStandIn;

/**
 * The start command (README "Start the app"): the host's part of running the app, against the server stand-in.
 *   mvn -q test -Dtest=RunApp [-Dbind=true] [-Dmode=1|2|3] [-Dseconds=30] [-Dkeys=DPAD_RIGHT@12,text:photo@14]
 * The started activities form a stack, as Android's task: a finished screen gives way to the one below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RunApp {
    /**
     * Numbers the screenshots, giving names such as 01-SplashActivity.
     */
    private int shots;
    /**
     * The head of the deque, reached by peek, push and pop, is the shown screen; the controllers
     * below it are paused and stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV: remote keys, no touch screen
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // free disk space, and media of 10 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        KooPingServerStandIn server = KooPingServerStandIn.start();
        // -Dmode overrides the server's screen mode; without it the server keeps its own value.
        server.screenMode = Integer.getInteger("mode", server.screenMode);
        KooPingService.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String[] keys = System.getProperty("keys", "").split(",");
        boolean bind = Boolean.getBoolean("bind");
        // Ten steps per second: the default 30 seconds gives 300 steps of 100 ms.
        int steps = Integer.getInteger("seconds", 30) * 10;
        for (int step = 1; step <= steps; step++) {
            // The real sleep gives network threads time, and idleFor moves the looper clock by the
            // same 100 ms so posted delays keep pace.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every queued service start, building each service from its class name; the
            // step number serves as the start id.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                        .create().startCommand(0, step);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // A started activity wins over a finished screen; the current screen is captured first
            // so its last state is recorded.
            if (next != null || screen.isFinishing()) {
                report(screen);
                screen = next != null ? start(next) : back();
                // An empty stack ends the run before the set time.
                if (screen == null) break;
            }
            TextView code = screen.findViewById(R.id.tv_bind_code);
            // Binds once: only with -Dbind set and only when the shown code equals the server's
            // latest code, then the flag is cleared.
            if (bind && code != null && server.lastCode() != null && server.lastCode().contentEquals(code.getText())) {
                System.out.println("binding code " + server.lastCode() + " in the console");
                server.bind(server.lastCode());
                bind = false;
            }
            for (String key : keys) {
                // A key written as NAME@12 fires on step 120, where step / 10 is 12 and step % 10
                // is 0; the name is everything before the '@'.
                if (key.endsWith("@" + step / 10) && step % 10 == 0) press(screen, key.substring(0, key.indexOf('@')));
            }
        }
        // After an early break screen is null and there is nothing left to capture.
        if (screen != null) report(screen);
        server.stop();
    }

    private Activity start(Intent intent) throws Exception {
        System.out.println("start " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> open = null;
        // Only single-task activities are looked for; iteration runs from the top down and the
        // last match is kept, so open is the lowest unfinished instance.
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                .launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls && !c.get().isFinishing()) open = c;
            }
        }
        // a single-task activity already open: the screens above it close and it gets the intent
        if (open != null && open == stack.peek()) return open.pause().newIntent(intent).resume().get();
        // Otherwise the current top is paused and stopped first, and dropped if it is finishing.
        leaveTop();
        if (open != null) {
            while (stack.peek() != open) stack.pop().destroy();
            // With everything above it destroyed, the reused activity was stopped, so it goes
            // through restart before the intent and resume.
            return open.restart().newIntent(intent).resume().get();
        }
        // A new activity is built with the intent and pushed as the shown screen.
        stack.push(Robolectric.buildActivity(cls, intent).setup().visible());
        return stack.peek().get();
    }

    /** The shown screen finished: the one below resumes, passing over those that finished themselves. */
    private Activity back() {
        // leaveTop destroys the finished top; the loop below also removes any further finishing
        // screens it uncovers.
        leaveTop();
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) stack.pop().destroy();
        if (stack.isEmpty()) {
            System.out.println("no screen left");
            return null;
        }
        System.out.println("back to " + stack.peek().get().getClass().getSimpleName());
        // The uncovered screen was stopped when it was covered, so it restarts before resuming.
        return stack.peek().restart().resume().get();
    }

    /** The shown screen is covered: paused and stopped, and destroyed if it finished. */
    private void leaveTop() {
        if (stack.isEmpty()) return;
        stack.peek().pause().stop();
        if (stack.peek().get().isFinishing()) stack.pop().destroy();
    }

    /** A remote key: to the window; an arrow nobody handled moves the focus, as the view root does. */
    private static void press(Activity screen, String name) {
        if (name.startsWith("text:")) {
            View focus = screen.getWindow().getDecorView().findFocus();
            // Typed text goes to the focused field, or else to the first EditText in depth-first
            // order; if neither exists only a note is printed.
            EditText field = focus instanceof EditText ? (EditText) focus : firstField(screen.getWindow().getDecorView());
            System.out.println("type " + name.substring(5) + (field == null ? ": no text field" : ""));
            if (field != null) field.append(name.substring(5));
            return;
        }
        // Names are KeyEvent constants without the prefix, for example DPAD_RIGHT becomes
        // KEYCODE_DPAD_RIGHT.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        System.out.println("key " + name);
        // Only the down event's result counts as handled; the up event is still sent so the pair
        // is complete.
        boolean handled = screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = switch (code) {
            case KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN;
            default -> 0;
        };
        View decor = screen.getWindow().getDecorView();
        View focus = decor.findFocus();
        // Focus is moved by hand only for arrow keys that nothing consumed.
        if (handled || direction == 0) return;
        // With no focused view the window's default focus is restored instead of searching from a
        // view.
        if (focus == null) decor.restoreDefaultFocus();
        else if (focus.focusSearch(direction) != null) focus.focusSearch(direction).requestFocus();
    }

    private void report(Activity screen) throws Exception {
        // Zero-padding to two digits keeps the files sorted in capture order up to 99 shots.
        String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
        save(screen.getWindow().getDecorView(), name);
        texts(screen.getWindow().getDecorView());
        // Only the latest dialog is checked, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name + "-dialog");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static EditText firstField(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Depth-first, children in order, returning the first EditText found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = firstField(((ViewGroup) view).getChildAt(i));
            if (field != null) return field;
        }
        return null;
    }

    private static void texts(View view) {
        // A hidden view skips its whole subtree, so only what is on screen is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View root, String name) throws Exception {
        // At least 1x1, since createBitmap rejects a zero width or height, as for a view not laid
        // out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // A white background makes transparent areas come out white in the PNG.
        bmp.eraseColor(Color.WHITE);
        root.draw(new Canvas(bmp));
        // The output directory can be changed with -Dscreenshot.dir.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen " + name + ": " + out.getPath());
    }
}
