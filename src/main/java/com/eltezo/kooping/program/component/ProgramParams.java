package com.eltezo.kooping.program.component;

/**
 * Parameters of program elements. Only the video parameters are referenced (VideoPlayer keeps a
 * field of them), and nothing reads them, so they hold no fields.
 */
public class ProgramParams {

    /**
     * Kept only as the type of VideoPlayer's field.
     */
    public static class VideoParams {
    }
}
