/*
 * Long-press handler whose behaviour depends on which constructor ran. Built from a BaseActivity,
 * it opens settings; built from a SettingActivity, it shows a dialog for editing the server base
 * URL. kind records the constructor and owner the activity, so the cast in onLongClick always
 * matches the stored type.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.storage.ApiConfig;
import com.eltezo.kooping.ui.setting.SettingActivity;

import java.util.Objects;

import setting.listeners.CancelOnlyListener;
import setting.listeners.ServerUrlSaveListener;

public final class LongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final Object owner;

    public LongClickListener(BaseActivity activity) {
        kind = 0;
        owner = activity;
    }

    public LongClickListener(SettingActivity activity) {
        kind = 1;
        owner = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:BaseActivity activity = (BaseActivity)owner;
                Objects.requireNonNull(activity);
                activity.startActivity(new Intent(activity, SettingActivity.class));
                // Returning false reports the long press as not consumed.
                return false;
            default:SettingActivity activity1 = (SettingActivity)owner;
                Objects.requireNonNull(activity1);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity1);
                builder.setTitle("请输入环境");
                EditText editText = new EditText(activity1);
                editText.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The field is prefilled with the current base URL, so the dialog opens on the
                // existing value.
                editText.setText(ApiConfig.getBaseUrl());
                builder.setView(editText);
                ServerUrlSaveListener serverUrlSaveListener = new ServerUrlSaveListener(activity1, editText);
                // YES passes the click to ServerUrlSaveListener along with the edit field, and NO
                // uses the shared CancelOnlyListener instance.
                builder.setPositiveButton("YES", serverUrlSaveListener);
                builder.setNegativeButton("NO", CancelOnlyListener.instance);
                builder.create().show();
                return false;
        }
    }
}
