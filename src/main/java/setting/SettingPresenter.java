package setting;

import android.content.Context;
import android.view.View;

import app.ui.BasePresenter;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.setting.SettingActivity;

import java.util.concurrent.Executors;

import download.ApkDownloadTask;
import setting.listeners.SettingHost;

public class SettingPresenter extends BasePresenter {
  public final Context context;
  public final SettingHost host;
  public String apkUrl;
  /**
   * start downloading the apk
   */
  public void startDownload() {
    //create the task with apk url
    ApkDownloadTask task = new ApkDownloadTask(this, apkUrl);
    //execute the task
    Executors.newCachedThreadPool().execute(task);
    // host must be the SettingActivity. The row and the bar change on the calling thread while the
    // download runs elsewhere.
    SettingActivity activity = (SettingActivity) host;
    // Stays disabled until a failure; ApkDownloadTask enables it again.
    activity.findViewById(R.id.final_ok).setEnabled(false);
    // ApkDownloadTask hides it again on failure.
    activity.findViewById(R.id.update_progress).setVisibility(View.VISIBLE);
  }

  /**
   * The storage permission request of the update row has been answered: the download goes on, the
   * APK goes to the app's own external folder.
   */
  public void onPermissionResult() {
    startDownload();
  }

  public SettingPresenter(Context baseContext, SettingHost host) {
    super(baseContext, host);
    this.host = host;
    context = baseContext;
  }
}
