/*
 * Builds the intent extras for opening a preview: the search and directory flags, a list
 * describing every previewable item, and where the chosen item sits in that list. Only items whose
 * fileType is one of six listed codes take part.
 */
package com.eltezo.kooping.ui.pan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.pan.ItemData;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PreviewLauncher implements PanListAdapter.PanItemListener {

    public final List<ItemData> items;
    public final Activity activity;
    public final TextView indicatorView;
    public final boolean isDir, isSearch;
    public final Set<String> supportedTypes;
    public int panType = 1;

    public PreviewLauncher(Activity activity, List<ItemData> items, TextView indicatorView, boolean isSearch, boolean isDir) {
        String[] fileTypes = new String[] {"1", "2", "5", "6", "8", "7"};
        supportedTypes = Sets.newHashSetWithExpectedSize(6);
        Collections.addAll(supportedTypes, fileTypes);
        this.items = items;
        this.activity = activity;
        this.indicatorView = indicatorView;
        this.isSearch = isSearch;
        this.isDir = isDir;
    }

    /**
     * Each supported entry becomes fileType,fileId,fileKey,url,name. Matching is by reference, and
     * INDEX counts only supported entries: types 1, 3, 2 with the third as target give two URLS
     * and INDEX 1. If the target is absent or unsupported, INDEX stays 0.
     */
    public final void putPreviewExtras(Intent intent, ItemData target) {
        ArrayList<String> urls = new ArrayList<>();
        int index = 0;
        // index is the target's position among the supported files only
        for (int i = 0, j = 0; i < items.size(); i++) {
            ItemData entry = items.get(i);
            if (supportedTypes.contains(entry.fileType)) {
                urls.add(entry.fileType + "," + entry.fileId + "," + entry.fileKey + "," + entry.url + "," + entry.name);
                if (entry == target) {
                    index = j;
                }
                j++;
            }
        }
        intent.putExtra("IS_SEARCH", isSearch);
        intent.putExtra("IS_DIR", isDir);
        intent.putStringArrayListExtra("URLS", urls);
        intent.putExtra("INDEX", index);
    }

}
