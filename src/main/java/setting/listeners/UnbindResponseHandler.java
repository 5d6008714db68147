/*
 * Handles server answers for the settings screen. onSuccess parses an update check, compares its
 * version code with the installed one, stores the APK URL on the presenter when the server version
 * is newer, and shows the result on the main thread. onResult reads its object by kind: 2 is an
 * unbind result, 1 is device owner info that fills labels and a store QR code, and any other kind
 * shows the unbind failure toast.
 */
package setting.listeners;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.model.DeviceOwnerInfo;
import com.eltezo.kooping.model.UpdateCheckBody;
import com.eltezo.kooping.ui.setting.SettingActivity;

import app.ui.BaseActivity;
import callback.ResultCallback;
import json.JsonHelper;
import com.google.zxing.WriterException;
import app.support.AppInfo;
import setting.SettingPresenter;

public final class UnbindResponseHandler implements KooPingService.ResponseListener, ResultCallback {
    public final int kind;
    public final SettingPresenter presenter;

  /**
   * kindLabel decides how onResult casts its object, so it must match the request this handler
   * answers.
   */
  public UnbindResponseHandler(SettingPresenter presenter, int kindLabel) {
    this.presenter = presenter;
    kind = kindLabel;
  }

  @Override
  public void onSuccess(String responseString) {
    UpdateCheckBody checkBody = JsonHelper
        .getInstance().fromJson(responseString, UpdateCheckBody.class);
    // Only a strictly greater version counts as new; e.g. a server version of 12 against an
    // installed 12 shows no update.
    int versionCode = checkBody.getD().getVersionCode();
    // doGet answers on OkHttp's thread: the views change on the main thread.
    SettingActivity activity = (SettingActivity) presenter.host;
    //找到新版本
    if (versionCode > AppInfo.getVersionCode()) {
      // The URL is stored before the update is shown, so a later startDownload uses it; when no
      // newer version exists the previous value stays.
      presenter.apkUrl = checkBody.getD().getApkUrl();
      activity.runOnUiThread(() -> activity
          .showUpdateVersion(checkBody.getD().getVersionName()));
    } else {
      // Passes null in place of a version name when the server version is not newer.
      activity.runOnUiThread(() -> activity.showUpdateVersion(
              null));
    }
  }

  @Override
  public void onResult(Object object) {
    String unbindExceptionMsg = "解除绑定失败";
    switch (kind) {
      case 2:
        // For kind 2 the object is a Boolean: true shows the success toast and false shows the
        // failure message.
        Boolean isOk = (Boolean) object;
        ((BaseActivity) presenter.host).showToast(isOk ? "解除绑定成功" : unbindExceptionMsg);
        break;
      case 1:
        DeviceOwnerInfo deviceOwnerInfo = (DeviceOwnerInfo) object;
        String bindScreenName = deviceOwnerInfo.getScreenName();
        String storeName = deviceOwnerInfo.getStoreName();
        // A missing root account name shows the personal-account label instead.
        String rootName = deviceOwnerInfo.getRootAccountName() == null
            ? "个人账号"
            : deviceOwnerInfo.getRootAccountName();
        // These view writes are not wrapped in runOnUiThread as in onSuccess, so onResult must be
        // called on the main thread.
        SettingActivity activity = (SettingActivity) presenter.host;
        ((TextView) activity.findViewById(R.id.screen_name)).setText(bindScreenName);
        ((TextView) activity.findViewById(R.id.store_name)).setText(storeName);
        ((TextView) activity.findViewById(R.id.account_name)).setText(rootName);
        // The QR code is drawn only when a store id exists; otherwise the image view keeps its
        // previous content.
        if (deviceOwnerInfo.getStoreId() != null) {
          String storeId = deviceOwnerInfo.getStoreId();
          try {
            ((ImageView) activity.findViewById(R.id.qr_code))
                    .setImageBitmap(AppInfo.createQrCode("https://screens.example/worker?storeId=" + storeId));
          } catch (WriterException e) {
            // A QR encoding failure only shows a toast, and the text fields set above stay filled.
            Toast.makeText(activity, "绑定码生成失败", Toast.LENGTH_SHORT).show();
          }
        }
        break;
      // Any kind other than 1 or 2 shows the unbind failure message.
      default:
        ((BaseActivity) presenter.host).showToast(unbindExceptionMsg);
    }
  }
}
