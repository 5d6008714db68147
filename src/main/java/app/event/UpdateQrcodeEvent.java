package app.event;

/**
 * Posted when a new QR code url has arrived; screens showing the QR code refresh it.
 */
public class UpdateQrcodeEvent {
}
