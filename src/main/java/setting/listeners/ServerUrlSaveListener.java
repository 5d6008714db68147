/*
 * Saves the server base URL typed into the dialog when it passes a format check, and shows a toast
 * saying whether it was saved or rejected.
 */
package setting.listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.setting.SettingActivity;

public final class ServerUrlSaveListener implements DialogInterface.OnClickListener {
  public final SettingActivity activity;
  public final EditText urlInput;

    public ServerUrlSaveListener(SettingActivity activity, EditText urlInput) {
      this.activity = activity;
      this.urlInput = urlInput;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
      String serverUrl = urlInput.getText().toString();
      //check server url
      String toast;
      if (!TextUtils.isEmpty(serverUrl)
              && (serverUrl.startsWith("http://")
              || serverUrl.startsWith("https://"))
              && serverUrl.endsWith("/")) {
        // The base URL is stored here, and the success message asks the user to restart the app.
        KooPingService.setBaseUrl(serverUrl);
        toast = "设置成功，请重启应用";
      } else {
        toast = "url 设置不合法，请以 http:// 或 https:// 开头， / 结尾";
      }
      Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
    }
  }
