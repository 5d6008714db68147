package com.eltezo.kooping.api.model;

import lombok.Data;

/**
 * A heartbeat's answer: the QR code the screen shows.
 */
@Data
public class HeartBeatResBody {
    private String qrcodeUrl;
    /**
     * 1 means the screen builds the customer link itself, and qrcodeUrl is not used.
     */
    private int qrcodeType;
}
