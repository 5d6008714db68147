package com.eltezo.kooping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eltezo.kooping.api.KooPingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.KooPingServerStandIn;

/**
 * The start command (README "Start the app"): the host's part of running the app, against the server stand-in.
 *   mvn -q test -Dtest=RunApp [-Dbind=true] [-Dmode=1|2|3] [-Dseconds=30] [-Dkeys=DPAD_RIGHT@12,DPAD_CENTER@14]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class RunApp {
    private int shots;

    @Test
    public void run() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV: remote keys, no touch screen
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // free disk space, and media of 10 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        KooPingServerStandIn server = KooPingServerStandIn.start();
        server.screenMode = Integer.getInteger("mode", server.screenMode);
        KooPingService.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String[] keys = System.getProperty("keys", "").split(",");
        boolean bind = Boolean.getBoolean("bind");
        int steps = Integer.getInteger("seconds", 30) * 10;
        for (int step = 1; step <= steps; step++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                        .create().startCommand(0, step);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                report(screen);
                screen = start(next);
            }
            TextView code = screen.findViewById(R.id.tv_bind_code);
            if (bind && code != null && server.lastCode() != null && server.lastCode().contentEquals(code.getText())) {
                System.out.println("binding code " + server.lastCode() + " in the console");
                server.bind(server.lastCode());
                bind = false;
            }
            for (String key : keys) {
                if (key.endsWith("@" + step / 10) && step % 10 == 0) press(screen, key.substring(0, key.indexOf('@')));
            }
        }
        report(screen);
        server.stop();
    }

    private Activity start(Intent intent) throws Exception {
        System.out.println("start " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().visible().get();
    }

    /** A remote key: to the window; an arrow nobody handled moves the focus, as the view root does. */
    private static void press(Activity screen, String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        System.out.println("key " + name);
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
        if (handled || direction == 0) return;
        if (focus == null) decor.restoreDefaultFocus();
        else if (focus.focusSearch(direction) != null) focus.focusSearch(direction).requestFocus();
    }

    private void report(Activity screen) throws Exception {
        String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
        save(screen.getWindow().getDecorView(), name);
        texts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), name + "-dialog");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View root, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen " + name + ": " + out.getPath());
    }
}
