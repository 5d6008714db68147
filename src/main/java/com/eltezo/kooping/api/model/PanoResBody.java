package com.eltezo.kooping.api.model;

import lombok.Data;

/**
 * A panorama's scene list, as JSON text.
 */
@Data
public class PanoResBody {
    /**
     * A JSON string, left unparsed in this body.
     */
    private String data;
}
