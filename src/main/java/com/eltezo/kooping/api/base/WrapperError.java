package com.eltezo.kooping.api.base;

import java.io.IOException;

/**
 * A response envelope that carried no payload or a code other than 0: c is the envelope's code
 * and m its message.
 */
public class WrapperError extends IOException {
    private final Long c;
    private final String m;

    public WrapperError(Long c, String m) {
        // The message holds both values, e.g. code 5 with "busy" gives "code 5: busy".
        super("code " + c + ": " + m);
        this.c = c;
        this.m = m;
    }

    public Long getStatusCode() {
        return c;
    }
}
