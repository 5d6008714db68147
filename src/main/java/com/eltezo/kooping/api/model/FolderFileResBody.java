package com.eltezo.kooping.api.model;

import java.util.ArrayList;
import java.util.List;

import app.pan.ItemData;
import lombok.Data;

/**
 * One level of a cloud folder: its sub-folders and its files.
 */
@Data
public class FolderFileResBody {
    private List<ItemData> folders;
    private List<ItemData> files;

    /**
     * Folders first, then files; a missing list counts as empty.
     */
    public List<ItemData> getList() {
        // A new list on every call, so callers can change it without touching the fields. With
        // both lists null it is empty.
        List<ItemData> list = new ArrayList<>();
        if (folders != null) {
            list.addAll(folders);
        }
        if (files != null) {
            list.addAll(files);
        }
        return list;
    }
}
