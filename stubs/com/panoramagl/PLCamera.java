// Stand-in for PanoramaGL's camera (not served): keeps the field of view and the direction it is given.
package com.panoramagl;

public class PLCamera {
    private float fov;
    private float pitch;
    private float yaw;

    public void setFov(float fov) {
        this.fov = fov;
    }

    public void lookAt(float pitch, float yaw, boolean animated) {
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
