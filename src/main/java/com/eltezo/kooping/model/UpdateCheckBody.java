package com.eltezo.kooping.model;

import lombok.Data;

/**
 * The newest app version the update check offers, in the server envelope's "d".
 */
@Data
public class UpdateCheckBody {
    /**
     * Named after the envelope key "d"; null when the answer carried no version.
     */
    private Version d;

    @Data
    public static class Version {
        private int versionCode;
        private String versionName;
        private String apkUrl;
    }
}
