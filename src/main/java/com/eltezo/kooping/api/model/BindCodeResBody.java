package com.eltezo.kooping.api.model;

import lombok.Data;

/**
 * A bind code handed to this device; token stays null until the code is bound to an account.
 */
@Data
public class BindCodeResBody {
    private String bindCode;
    /**
     * Non-null means the code is bound; BindCodeConsumer then starts the session with it.
     */
    private String token;
}
