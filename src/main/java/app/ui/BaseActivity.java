/*
 * Shared base for full-screen playback screens. It keeps a network-quality icon, a clock label, a
 * QR-code panel and a touch-only menu in sync with global settings and bus events, and acts only
 * on those views the subclass layout contains. onStart registers with the default EventBus and
 * starts the clock, and onStop undoes both. onResume pushes the stored network quality through the
 * same handler that bus events use. Keys, touches and long presses go through hooks subclasses can
 * override: setupViews, createGestureListener, onKeyIntercept and onNetworkStateChanged.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;
import app.event.NetworkSpeedEvent;
import app.event.UpdateQrcodeEvent;
import com.google.zxing.WriterException;
import app.storage.PlaybackConfig;
import app.support.AppInfo;
import app.util.StringUtils;
import com.bumptech.glide.Glide;
import com.eltezo.kooping.R;
import com.eltezo.kooping.common.App;
import com.eltezo.kooping.service.NetworkListenerService;
import com.eltezo.kooping.ui.code.CodeActivity;
import com.eltezo.kooping.ui.setting.SettingActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity<V extends BaseView, P extends BasePresenter>
        extends AppCompatActivity
        implements BaseView {

    public static final int NO_FLAGS = 0;
    /**
     * Time of the last back press that only showed the exit prompt. It starts at 0, so the first
     * press always prompts.
     */
    public long lastBackPressTime = 0;
    public GestureDetectorCompat gestureDetector;
    /**
     * Released in onDestroy when set; this class never assigns it.
     */
    public P presenter;
    /**
     * Bound to the looper of the thread that constructs the activity; clockTask is posted here.
     */
    public final Handler handler = new Handler();

    public BaseActivity() {
    }

    public final Runnable updateTask = new DelayedStep(this);

    // Refreshes the time label every 10 seconds while it is shown
    public final Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            TextView textView = findViewById(R.id.play_time_sign);
            if (textView != null) {
                textView.setText(AppInfo.getCurrentTimeText());
                handler.postDelayed(this, 10000);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The first touch outside touch mode turns touch mode on, persists it under is_touch_mode
        // and reveals the touch menu. Later touches skip this block.
        if (!PlaybackConfig.getInstance().isTouchMode()) {

            PlaybackConfig playbackConfig = PlaybackConfig.getInstance();
            playbackConfig.touchMode = true;
            playbackConfig.editor.putBoolean("is_touch_mode", true);
            playbackConfig.editor.apply();

            updateTouchModeViews();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The subclass hook runs before the window flags and gesture detector are set, so it
        // cannot use gestureDetector.
        setupViews();
        getWindow().setBackgroundDrawable(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GestureDetector.SimpleOnGestureListener listener = createGestureListener();
        // onTouchEvent calls this detector without a null check, so it must exist before touches
        // arrive.
        gestureDetector = new GestureDetectorCompat(this, listener);

        // Also registers the listener for double-tap callbacks.
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkSpeedEvent networkSpeedEvent) {
        ImageView networkImageView = findViewById(R.id.play_network);
        if (networkImageView != null) {
            int i;
            int networkQuality = networkSpeedEvent.level;
            // Level 1 maps to good, 2 to weak, 3 to poor, and anything else to normal; for
            // example, level 3 selects network_poor.
            if (networkQuality != 1) {
                i = networkQuality != 2 ? networkQuality != 3 ? R.drawable.network_normal : R.drawable.network_poor : R.drawable.network_weak;
            } else {
                i = R.drawable.network_good;
            }
            networkImageView.setImageResource(i);
        }
        // The subclass hook runs even when the layout has no network icon.
        onNetworkStateChanged(networkSpeedEvent.level);
    }

    public void onNetworkStateChanged(int state) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // The clock loop stops with the screen; onStart posts it again.
        handler.removeCallbacks(clockTask);
        // Mirrors the guarded register in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public final void bindActionButtons() {
        findViewById(R.id.play_menu).setOnClickListener(new ButtonClickListener(this, 1));
        // The menu button (mode 1) always gets back handling. The QR close button is shown, and
        // opens the select screen (mode 2), only when the default mode is 3.
        if (PlaybackConfig.getInstance().getDefaultMode() == 3) {
            findViewById(R.id.qrcode_close).setVisibility(View.VISIBLE);
            findViewById(R.id.qrcode_close).setOnClickListener(new ButtonClickListener(this, 2));
        } else {
            findViewById(R.id.qrcode_close).setVisibility(View.GONE);
        }
    }

    /**
     * Only CodeActivity instances turn back into the double-press exit; other screens pass back
     * through normally.
     */
    public boolean onKeyIntercept(int keyCode, KeyEvent event) {
        return this instanceof CodeActivity;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void handleBackPress() {
        long currentTime = System.currentTimeMillis();
        // A press more than 2000 ms after the last prompt just prompts again. A press 1500 ms
        // later finishes the screen, notifies the analytics library and ends the process.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出星幕", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            finish();
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener();
    }

    public void setupViews() {
    }

    public void updateTouchModeViews(){
        View view = findViewById(R.id.layout_play_menu);
        // In touch mode the menu is shown and its buttons are rebound; otherwise it is hidden. A
        // layout without the menu is left alone.
        if (view != null&&PlaybackConfig.getInstance().isTouchMode()){
            view.setVisibility(View.VISIBLE);
            bindActionButtons();
        }else if (view != null){
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only on screens that intercept it; otherwise it reaches super.
        if (onKeyIntercept(keyCode, event)) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                handleBackPress();
                return true;
            }
        }

        // The menu key opens settings but still falls through, so super also receives it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(new Intent(this, SettingActivity.class));
        }

        // A null event skips super and reports the key as handled.
        if (event == null) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the stored quality so the icon is right before the next bus event arrives.
        onMessageEvent(new NetworkSpeedEvent(NetworkListenerService.getNetworkQuality()));
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The guard prevents a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TextView timeview = findViewById(R.id.play_time_sign);
        if (timeview != null) {
            timeview.setText(AppInfo.getCurrentTimeText());
            // The label is filled at once and clockTask takes over after 10 s until onStop removes
            // it.
            handler.postDelayed(clockTask, 10000);
        }
        if (findViewById(R.id.play_info_layout) != null) {
            // A long press on the info panel opens settings.
            findViewById(R.id.play_info_layout).setOnLongClickListener(new LongClickListener(this));
        }
        updateTouchModeViews();
        // The exit button (mode 0) finishes the screen and, like the menu, is shown only in touch
        // mode.
        if (findViewById(R.id.checkGotoouttLy) != null && PlaybackConfig.getInstance().isTouchMode()) {
            findViewById(R.id.checkGotoouttLy).setVisibility(View.VISIBLE);
            findViewById(R.id.checkGotoout).setOnClickListener(new ButtonClickListener(this, 0));
        } else if (findViewById(R.id.checkGotoouttLy) != null) {
            findViewById(R.id.checkGotoouttLy).setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateQrcode(UpdateQrcodeEvent updateQrcodeEvent) {
        refreshQrcode();
    }

    public void refreshQrcode() {
        View view = findViewById(R.id.play_qrcode);
        if (view == null) {
            return;
        }
        PlaybackConfig config = PlaybackConfig.getInstance();
        // The in-memory URL takes priority; if it is null, the saved qrcode_url is read with an
        // empty default, and an empty URL hides the panel.
        String qrcodeUrl = config.qrcodeUrl;
        if (qrcodeUrl == null) {
            qrcodeUrl = config.preferences.getString("qrcode_url", "");
        }

        if (StringUtils.isNotEmpty(qrcodeUrl)) {
            view.setVisibility(View.VISIBLE);
            // Customer links are rendered as a generated QR code, other URLs are loaded as images
            if (StringUtils.isNotEmpty(qrcodeUrl) && qrcodeUrl.startsWith("https://qr.vendor.example/customer?deviceId=")) {
                findViewById(R.id.play_qrcode_desc).setVisibility(View.VISIBLE);
                // If encoding fails, the image view keeps whatever it showed before.
                try {
                    ((ImageView) findViewById(R.id.play_qrcode_img)).setImageBitmap(AppInfo.createQrCode(qrcodeUrl));
                }catch (WriterException ignored){

                }
            } else if (StringUtils.isNotEmpty(qrcodeUrl)) {
                findViewById(R.id.play_qrcode_desc).setVisibility(View.GONE);
                // Loaded with the application context, not the activity.
                Glide.with(App.getContext()).load(qrcodeUrl).into((ImageView) findViewById(R.id.play_qrcode_img));
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void hideQrcode() {
        View view = findViewById(R.id.play_qrcode);
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }
}
