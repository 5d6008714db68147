package com.eltezo.kooping.service;

import speedtest.SpeedResult;

import speedcallback.SpeedTestCallback;

import app.http.error.NetErrorType;

/**
 * Copies each progress and final speed into NetworkListenerService.networkSpeed; errors leave the
 * last value unchanged.
 */
public class SpeedTestListener implements SpeedTestCallback {

    public SpeedTestListener(NetworkListenerService.SpeedTestTask task) {
    }

    @Override
    public void onError(NetErrorType type, String errorMsg) {

    }

    @Override
    public void onResult(SpeedResult result) {
        // Truncates the speed to a long; a null speed would throw here.
        NetworkListenerService.networkSpeed = result.speed.longValue();
    }

    @Override
    public void onProgress(float percent, SpeedResult result) {
        NetworkListenerService.networkSpeed = result.speed.longValue();
    }

}
