package select;

import android.content.Context;

import androidx.fragment.app.j0_2;

import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.model.DeviceInfoReqBody;

import app.rx.Observable;
import consumers.NoOpConsumer;
import app.disposable.DisposableHolder;
import functions.Callbacks;
import mainthread.MainScheduler;
import network.ErrorHandler;
import network.ResponseConsumer;
import observers.CallbackObserver;
import schedulers.IoScheduler;
import app.storage.DeviceInfo;

public class SelectPresenter extends j0_2 {

    public final SelectView view;

    public SelectPresenter(final Context context, final SelectView view) {
        super(context, view);

        DisposableHolder disposables = (DisposableHolder) this.d;
        // Each new presenter sends one device info update. The request runs on the IO scheduler
        // and delivers results on the main scheduler.
        Observable request = KooPingService.getApi()
                .updateDeviceInfo(DeviceInfo.getToken(), new DeviceInfoReqBody())
                .subscribeOn(IoScheduler.INSTANCE)
                .observeOn(MainScheduler.get());
        // Errors go to ErrorHandler, while completion and the last callback do nothing.
        CallbackObserver observer = new CallbackObserver<>(new ResponseConsumer(this),
                ErrorHandler.INSTANCE, Callbacks.EMPTY_ACTION, NoOpConsumer.INSTANCE);
        request.subscribe(observer);
        // The observer is added after subscribing so the holder can later dispose of the live
        // subscription.
        disposables.add(observer);

        this.view = view;
    }
}
