/*
 * Decides at start-up whether the device already holds a bind code. With a stored code, it shows
 * the bound screen, starts the heartbeat and asks the server for the screen mode. Without one, it
 * shows two tabs and requests a fresh code, or shows a no-network banner and waits. Replies go to
 * callbacks built around the presenter, and their subscriptions are kept in its disposables.
 */
package com.eltezo.kooping.ui.code;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.model.BindCodeReqBody;
import com.eltezo.kooping.service.HeartBeatService;
import com.eltezo.kooping.service.NetworkListenerService;
import com.eltezo.kooping.ui.main.MainActivity;
import com.eltezo.kooping.ui.pan.PanActivity;
import com.eltezo.kooping.ui.select.SelectActivity;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.support.AppInfo;
import app.support.DeviceSession;

import callback.BindCodeConsumer;

import app.storage.DeviceInfo;

import io.reactivex.schedulers.Schedulers;

import bind.CodeCallback;
import bind.CodeClickListener;
import bind.CodeFocusListener;
import bind.CodePresenter;
import bind.CodeView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import app.ui.BaseActivity;

public class CodeActivity extends BaseActivity<CodeView, CodePresenter> implements CodeView {

    public static final int defaultCode = 0;
    public AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started on both paths, so speed measurement runs whether or not the device is bound.
        startService(new Intent(this, NetworkListenerService.class));
        // 判断是否录过绑定码
        String bindCode = DeviceInfo.getTokenFrom(this);
        // A stored code skips the binding screen; passing null keeps startBoundSession from
        // writing the same code again.
        if (bindCode != null) {
            setContentView(R.layout.activity_code_bound);
            startBoundSession(null);
            return;
        }

        // 设置界面
        setContentView(R.layout.activity_code);

        // 上传埋点信息
        AppInfo.logPageEvent("code_bind_page");
        KooPingService.logBehavior("bind", "enter", 0L);

        // init tab button
        findViewById(R.id.tab_code).requestFocus();
        findViewById(R.id.tab_code).setOnFocusChangeListener(new CodeFocusListener(this, 0));
        findViewById(R.id.tab_activate).setOnFocusChangeListener(new CodeFocusListener(this, 1));

        // 绑定点击事件
        findViewById(R.id.tab_code).setOnClickListener(new CodeClickListener(this, 0));
        findViewById(R.id.tab_activate).setOnClickListener(new CodeClickListener(this, 1));

        // 查看网络状态
        if (!NetworkListenerService.isNetworkConnected(this)) {
            // Offline, no request is made; onNetworkStateChanged hides the banner and requests the
            // code once a connection returns.
            findViewById(R.id.layout_network_unavailable).setVisibility(View.VISIBLE);
        }
        else {
            requestBindCode();
        }
    }

    /**
     * 请求绑定码
     */
    public final void requestBindCode() {
        // 获取设备session id
        String sessionId = DeviceSession.getInstance().getUniqueId();
        // 调用API获取绑定码
        CodePresenter codePresenter = presenter;
        // The same session id goes into the request and into the success consumer; the error
        // callback is tagged 2.
        codePresenter.disposables
                .add(KooPingService.getApi().getBindCode(new BindCodeReqBody(sessionId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BindCodeConsumer(codePresenter, sessionId), new CodeCallback(codePresenter, 2)));
    }

    public void startBoundSession(String bindCode) {
        if (bindCode != null) {
            DeviceInfo.saveToken(getApplicationContext(), bindCode);
        }
        // 开启心跳
        Intent heartBeat = new Intent(CodeActivity.this, HeartBeatService.class);
        startService(heartBeat);
        // 获取横竖屏
        CodePresenter codePresenter = presenter;
        // The two callbacks share one class and are told apart by 0 for success and 1 for error.
        codePresenter.disposables
                .add(KooPingService.getApi().getScreenMode(DeviceInfo.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CodeCallback(codePresenter, 0), new CodeCallback(codePresenter, 1)));
        // 初始化友盟统计
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_BOX, null);
    }

    @Override
    public void setupViews() {
        // Both server requests read this field, so it must be set before onCreate reaches them.
        presenter = new CodePresenter(this, this);
    }

    /**
     * 跳转到对应页面
     */
    public void navigateToTarget(int tab) {
        Intent intent;
        // Tab 2 opens PanActivity and tab 1 opens MainActivity, each after stopping the presenter.
        // Any other value, 0 included, opens SelectActivity and leaves the presenter running.
        // finish keeps Back from returning here.
        if (tab == 2) {
            presenter.stop();
            intent = new Intent(getApplicationContext(), PanActivity.class);
        } else if (tab == 1) {
            presenter.stop();
            intent = new Intent(getApplicationContext(), MainActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), SelectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 重新获取绑定码
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        requestBindCode();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(code, event);
    }

    /**
     * Index 0 shows the code panel and 1 the activate panel, with black text and a visible
     * indicator; the other tab turns gray and hides. An index outside 0..1 hides both.
     */
    public final void selectTab(int index) {
        ArrayList<View> views = new ArrayList<>();
        views.add(findViewById(R.id.code_layout));
        views.add(findViewById(R.id.activate_layout));
        ArrayList<TextView> texts = new ArrayList<>();
        texts.add(findViewById(R.id.tab_code_text));
        texts.add(findViewById(R.id.tab_activate_text));
        ArrayList<View> shapes = new ArrayList<>();
        shapes.add(findViewById(R.id.tab_code_shape));
        shapes.add(findViewById(R.id.tab_activate_shape));
        for (int i = 0; i < texts.size(); i++) {
            View view = views.get(i);
            if (i == index) {
                view.setVisibility(View.VISIBLE);
                texts.get(i).setTextColor(getResources().getColor(R.color.text_black));
                shapes.get(i).setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
                texts.get(i).setTextColor(getResources().getColor(R.color.text_gray));
                shapes.get(i).setVisibility(View.GONE);
            }
        }
    }

    public final String readPrivacyHtml() {
        try (InputStream inputStream = getAssets().open("privacy.html")) {
            // available() sizes the buffer for the whole asset. An empty file, a failed read or a
            // failed open all return the empty string. The bytes are decoded with the platform
            // default charset.
            byte[] data = new byte[inputStream.available()];
            if (inputStream.read(data) > 0) {
                return new String(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onNetworkStateChanged(int quality) {
        FlexboxLayout layout = findViewById(R.id.layout_network_unavailable);
        // Only changes act: coming online while the banner shows hides it and requests a code, and
        // going offline while it is hidden shows it. Repeated reports of the same state, or a
        // screen without the banner, change nothing.
        if (quality > 0 && layout != null && layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            requestBindCode();
        }
        else if (quality == 0 && layout != null && layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
    }

}
