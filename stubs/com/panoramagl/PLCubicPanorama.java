// Stand-in for PanoramaGL's PLCubicPanorama (not served): no GL; it keeps the six face images and the camera it is given.
package com.panoramagl;

public class PLCubicPanorama {
    private final PLCamera camera = new PLCamera();
    private final PLImage[] images = new PLImage[6];

    public PLCamera getCamera() {
        return camera;
    }

    /**
     * Face order: front, back, left, right, up, down.
     */
    public void setImage(PLImage image, int face) {
        images[face] = image;
    }

    public PLImage getImage(int face) {
        return images[face];
    }

    public void clear() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }
}
