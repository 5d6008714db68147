package com.eltezo.kooping.model;

/**
 * The item JSON of a task: global settings and the layouts, each holding elements with their
 * materials.
 */
@lombok.Data
public class ItemFormat {
    private Global global;
    private Layout[] layouts;

    @lombok.Data
    public static class Global {
        private String id;
        /**
         * Set by ItemResponseCallback from the task, together with id.
         */
        private String lastModifyTime;
        private String bgm;
    }

    @lombok.Data
    public static class Layout {
        private Element[] elements;
    }

    @lombok.Data
    public static class Element {
        private Data[] data;
    }

    @lombok.Data
    public static class Data {
        private String type;
        private String url;
        /**
         * Boxed, so a missing duration stays null rather than 0.
         */
        private Double duration;
        private String id;
    }
}
