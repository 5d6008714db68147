package com.eltezo.kooping.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One entry of the auto-play list: "image" or "video", its url, its duration and its material id.
 */
@Data
@AllArgsConstructor
public class PlayData {
    private String type;
    private String url;
    /**
     * May be null, being a boxed Double.
     */
    private Double duration;
    private String id;
}
