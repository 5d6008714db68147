package callback;

import android.util.Log;

import com.eltezo.kooping.api.model.HeartBeatResBody;
import com.eltezo.kooping.service.HeartBeatService;
import com.eltezo.kooping.ui.player.PdfPlayerActivity;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import org.greenrobot.eventbus.EventBus;

import app.event.UpdateQrcodeEvent;
import app.storage.PlaybackConfig;
import io.reactivex.functions.Consumer;

/**
 * (sessionId): a heartbeat answer; it carries the QR code the screens show. (HeartBeatTask): a
 * failed heartbeat, logged; the next tick sends again. (PdfPlayerActivity): the PDF view's load
 * listener; it hands the document's page count to the player.
 */
public final class ResponseConsumer implements Consumer<Object>, OnLoadCompleteListener {

    private static final String TAG = "ResponseConsumer";

    /**
     * QR type the screen builds itself: the customer link of this device.
     */
    public static final int QRCODE_CUSTOMER = 1;

    public static final String CUSTOMER_URL = "https://qr.vendor.example/customer?deviceId=";

    /**
     * 0 heartbeat answer, 1 heartbeat failure, 2 PDF load listener. accept treats every kind but 0
     * as a Throwable.
     */
    public final int kind;

    public final Object owner;

    public ResponseConsumer(String sessionId) {
        this.kind = 0;
        this.owner = sessionId;
    }

    public ResponseConsumer(HeartBeatService.HeartBeatTask heartBeatTask) {
        this.kind = 1;
        this.owner = heartBeatTask;
    }

    public ResponseConsumer(PdfPlayerActivity pdfPlayerActivity) {
        this.kind = 2;
        this.owner = pdfPlayerActivity;
    }

    @Override
    public final void loadComplete(int nbPages) {
        ((PdfPlayerActivity) this.owner).pageCount = nbPages;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                HeartBeatResBody body = (HeartBeatResBody) obj;
                // For the customer type the session id held in owner is appended to CUSTOMER_URL;
                // other types use the server's url.
                String qrcodeUrl = body.getQrcodeType() == QRCODE_CUSTOMER
                        ? CUSTOMER_URL + this.owner : body.getQrcodeUrl();
                // A missing url becomes "", so the comparison below has a non-null receiver.
                if (qrcodeUrl == null) {
                    qrcodeUrl = "";
                }
                // Screens refresh only when the QR code changed; the stored copy serves the next
                // start.
                PlaybackConfig config = PlaybackConfig.getInstance();
                // config.qrcodeUrl may still be null; equals then reports a change and stores it.
                if (!qrcodeUrl.equals(config.qrcodeUrl)) {
                    config.qrcodeUrl = qrcodeUrl;
                    config.editor.putString("qrcode_url", qrcodeUrl);
                    config.editor.apply();
                    EventBus.getDefault().post(new UpdateQrcodeEvent());
                }
                return;
            default:
                Log.w(TAG, "heartbeat failed", (Throwable) obj);
        }
    }
}
