/*
 * Holds the scene list parsed from the panorama JSON: each scene has a thumbnail URL, a title and
 * a cube URL template in which PanoPresenter replaces %s with a face name. @Keep keeps these
 * classes and fields through code shrinking, since the fields have no setters and their names must
 * match the JSON keys.
 */
package com.eltezo.kooping.ui.player.pano;

import androidx.annotation.Keep;

@Keep
public class PanoJson {
    /**
     * The field name is used as spelled, so the JSON key must match it letter for letter.
     */
    private Scene[] panoSnenes;

    public Scene[] getPanoSnenes() {
        return panoSnenes;
    }

    @Keep
    public static class Scene {
        private Image image;
        private String thumbUrl;
        private String title;

        public Image getImage() {
            return image;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    @Keep
    public static class Image {
        private Cube cube;

        public Cube getCube() {
            return cube;
        }
    }

    @Keep
    public static class Cube {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
