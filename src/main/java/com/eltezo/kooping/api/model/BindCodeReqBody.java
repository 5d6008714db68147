package com.eltezo.kooping.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Asks for a bind code for the device with this session id.
 */
@Data
@AllArgsConstructor
public class BindCodeReqBody {
    /**
     * Carries the session id the bind code is asked for.
     */
    private String deviceId;
}
