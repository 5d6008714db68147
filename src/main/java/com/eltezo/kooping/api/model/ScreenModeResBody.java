package com.eltezo.kooping.api.model;

import lombok.Data;

/**
 * The mode the account's screens start in: 1 auto-play, 2 pan, 3 mode select.
 */
@Data
public class ScreenModeResBody {
    /**
     * 1 auto-play, 2 pan, 3 mode select. It is 0 when the field is absent, since an int defaults
     * to 0.
     */
    private int showType;
}
