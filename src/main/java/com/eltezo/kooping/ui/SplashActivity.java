/*
 * Shows a full-screen splash with the screen kept on and shows the logo only for one distribution
 * channel. After two seconds it runs a DelayedStep built from this activity on the main thread's
 * handler.
 */
package com.eltezo.kooping.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import app.ui.DelayedStep;

import com.eltezo.kooping.R;

import androidx.appcompat.app.AppCompatActivity;

import app.support.AppInfo;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity {
    public static final int defaultState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Calling equals on the literal means a null channel simply hides the logo; every channel
        // but the one named here hides it too.
        boolean isDangbei = "dangbei".equals(AppInfo.getChannel());
        findViewById(R.id.iv_logo).setVisibility(isDangbei ? View.VISIBLE : View.GONE);

        // 延迟2s执行
        new Handler().postDelayed(new DelayedStep(this), 2000);
    }

}
