package com.eltezo.kooping.api.model;

import lombok.Data;

/**
 * The screen's current task: where its item JSON lies, and the id and modify time the next poll
 * sends back.
 */
@Data
public class TaskResBody {
    private String id;
    private String itemUrl;
    /**
     * Sent back with the next poll, together with id, and stamped into the stored item's global.
     */
    private String lastModifyTime;
}
