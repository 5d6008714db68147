/*
 * Receives speed-test callbacks and copies the measured transfer rate into the service's static
 * networkSpeed on every progress report and again on completion. longValue drops the fraction. An
 * error leaves the last stored value unchanged.
 */
package com.eltezo.kooping.service;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

public class SpeedTestListener implements ISpeedTestListener {

    public SpeedTestListener(NetworkListenerService.SpeedTestTask task) {
    }

    @Override
    public void onError(SpeedTestError type, String errorMsg) {

    }

    @Override
    public void onCompletion(SpeedTestReport result) {
        NetworkListenerService.networkSpeed = result.getTransferRateOctet().longValue();
    }

    @Override
    public void onProgress(float percent, SpeedTestReport result) {
        NetworkListenerService.networkSpeed = result.getTransferRateOctet().longValue();
    }

}
