/*
 * Carries this device's description; each field is read from the session, the build constants and
 * the app info when an instance is constructed.
 */
package com.eltezo.kooping.api.model;

import android.os.Build;

import app.support.AppInfo;
import app.support.DeviceSession;
import lombok.Data;

/**
 * This device's description, filled in when built.
 */
@Data
public class DeviceInfoReqBody {
    private String deviceId = DeviceSession.getInstance().getUniqueId();
    private String brand = Build.BRAND;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private String appVersion = AppInfo.getVersionName();
}
