/*
 * Presenter for the selection screen. As soon as it is built, it sends the device info update to
 * the server and passes the response to a ResponseConsumer.
 */
package select;

import android.content.Context;

import app.ui.BasePresenter;

import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.model.DeviceInfoReqBody;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import errors.ErrorAction;
import network.ResponseConsumer;
import app.storage.DeviceInfo;

public class SelectPresenter extends BasePresenter {

    public final SelectView view;

    public SelectPresenter(final Context context, final SelectView view) {
        super(context, view);

        // The request runs on the io scheduler, and its results are delivered on the Android main
        // thread.
        Observable request = KooPingService.getApi()
                .updateDeviceInfo(DeviceInfo.getToken(), new DeviceInfoReqBody())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Errors go to ErrorAction, while completion and the last callback do nothing.
        LambdaObserver observer = new LambdaObserver<>(new ResponseConsumer(this),
                ErrorAction.DEFAULT, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        request.subscribe(observer);
        // The observer is added to the inherited disposables collection, since LambdaObserver is
        // itself a Disposable.
        disposables.add(observer);

        this.view = view;
    }
}
