package dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.code.CodeActivity;
import com.eltezo.kooping.ui.setting.SettingActivity;

import app.storage.DeviceInfo;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import setting.SettingPresenter;
import setting.listeners.UnbindResponseHandler;

/**
 * OK of the unbind dialog: asks the server to unbind this screen and tells the answer (kind 2) or
 * the failure (any other kind); then the token is cleared and the binding screen opens.
 */
public final class UnbindConfirmListener implements DialogInterface.OnClickListener, Action {
    public final SettingActivity activity;

    public UnbindConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Dismissed at once; the request goes on after the dialog is gone.
        dialogInterface.dismiss();
        // The request joins the presenter's disposables so it ends with the presenter.
        SettingPresenter presenter = activity.presenter;
        // The token is read here, before run() clears it.
        presenter.disposables.add(KooPingService.getApi().unbindScreen(DeviceInfo.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this)
                .subscribe(new UnbindResponseHandler(presenter, 2), new UnbindResponseHandler(presenter, 3)));
    }

    /**
     * Runs on the main thread once the answer or the error has been told.
     */
    @Override
    public void run() {
        // Cleared after success and after error alike, since doFinally runs after either.
        DeviceInfo.saveToken(activity, null);
        Intent intent = new Intent(activity, CodeActivity.class);
        // NEW_TASK with CLEAR_TASK drops this screen and everything below it, so back cannot
        // return to the bound screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
