/*
 * Handles a click on a row of the file listing by opening the screen that matches the row's item.
 * It reads the item through the PreviewLauncher that must be passed in as the item listener.
 * Directories go to a folder or album screen. Files are routed by their type code to a video,
 * panorama or document viewer, and each file click is logged as an analytics event with the item's
 * key fields.
 */
package app.pan;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.pan.PanActivity;
import com.eltezo.kooping.ui.pan.PanListAdapter;
import com.eltezo.kooping.ui.pan.PreviewLauncher;
import com.eltezo.kooping.ui.player.PdfPlayerActivity;
import com.eltezo.kooping.ui.player.PlayActivity;
import com.eltezo.kooping.ui.player.album.AlbumPlayerActivity;
import com.eltezo.kooping.ui.player.pano.NativePanoActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.support.AppInfo;

public final class PanItemClickListener implements View.OnClickListener {
    public final PanListAdapter.PanViewHolder viewHolder;

    public final PanListAdapter.PanItemListener clickListener;

    public PanItemClickListener(PanListAdapter.PanViewHolder viewHolder, PanListAdapter.PanItemListener itemListener) {
        this.viewHolder = viewHolder;
        this.clickListener = itemListener;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(viewHolder);
        if (clickListener != null) {
            int adapterPosition = viewHolder.getAdapterPosition();
            // NO_POSITION means the holder has no current item, so the click is ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // The cast throws ClassCastException for any other PanItemListener. The launcher
                // supplies the item list, host activity, search flag, pan type and optional
                // indicator view.
                PreviewLauncher previewLauncher = (PreviewLauncher) clickListener;
                Intent intent;
                // The adapter position indexes the launcher's list directly, so that list must
                // stay in step with what the adapter shows.
                ItemData panItem = previewLauncher.items.get(adapterPosition);
                if (panItem.isDir) {
                    // Folder type 1 opens the album player; every other directory opens another
                    // PanActivity for that folder.
                    if (panItem.folderType == 1) {
                        intent = new Intent(previewLauncher.activity, AlbumPlayerActivity.class);
                    } else {
                        intent = new Intent(previewLauncher.activity, PanActivity.class);
                        intent.putExtra("IS_SEARCH", previewLauncher.isSearch);
                        intent.putExtra("IS_DIR", true);
                        if (previewLauncher.indicatorView != null) {
                            // The new screen's indicator text is made by formatting the current
                            // indicator text together with the folder name.
                            intent.putExtra("INDICATOR", previewLauncher.activity.getString(R.string.video_player_count_format, previewLauncher.indicatorView.getText(), panItem.name));
                        }
                    }
                    // Both directory branches receive the pan type and the folder's pid.
                    intent.putExtra("PAN_TYPE", previewLauncher.panType);
                    intent.putExtra("PID", previewLauncher.items.get(adapterPosition).pid);
                    previewLauncher.activity.startActivity(intent);
                    // Passing 0 for both animations turns off the transition animation for folder
                    // navigation.
                    previewLauncher.activity.overridePendingTransition(0, 0);
                } else {
                    // Collects the fields logged with the click event below, filled in alongside
                    // the intent extras.
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("type", panItem.fileType);
                    // A null file type throws here; a switch on a null string would throw anyway.
                    Objects.requireNonNull(panItem.fileType);
                    switch (panItem.fileType) {
                        // Type codes 1 and 2 open the video player, which also receives the raw
                        // type code.
                        case "1":
                        case "2":
                            intent = new Intent(previewLauncher.activity, PlayActivity.class);
                            intent.putExtra("TYPE", panItem.fileType);
                            intent.putExtra("URL", panItem.url);
                            intent.putExtra("ITEM_NAME", panItem.name);
                            hashMap.put("URL", panItem.url);
                            hashMap.put("ITEM_NAME", panItem.name);
                            previewLauncher.putPreviewExtras(intent, panItem);
                            previewLauncher.activity.startActivity(intent);
                            break;
                        case "5":
                            // A panorama item needs an id. Without one, a toast is shown and the
                            // method returns before the event is logged.
                            if (panItem.panoId == null) {
                                Toast.makeText(previewLauncher.activity, "Id 为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only panorama types 0, 1 and 3 open natively. Any other type shows a
                            // toast, but the click is still logged.
                            if ("0".equals(panItem.panoType) || "1".equals(panItem.panoType) || "3".equals(panItem.panoType)) {
                                intent = new Intent(previewLauncher.activity, NativePanoActivity.class);
                                intent.putExtra("PANO_TYPE", panItem.panoType);
                                intent.putExtra("PANO_ID", panItem.panoId);
                                hashMap.put("PANO_TYPE", panItem.panoType);
                                hashMap.put("PANO_ID", panItem.panoId);
                                previewLauncher.putPreviewExtras(intent, panItem);
                                previewLauncher.activity.startActivity(intent);
                            } else {
                                Toast.makeText(previewLauncher.activity, "暂不支持打开该类型全景图", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Type codes 6, 7 and 8 open the document viewer with the URL and the
                        // common preview extras.
                        case "6":
                        case "7":
                        case "8":
                            intent = new Intent(previewLauncher.activity, PdfPlayerActivity.class);
                            intent.putExtra("URL", panItem.url);
                            hashMap.put("URL", panItem.url);
                            previewLauncher.putPreviewExtras(intent, panItem);
                            previewLauncher.activity.startActivity(intent);
                            break;
                        // Unknown type codes start nothing, yet the click is still logged with
                        // only its type.
                        default:
                            break;
                    }
                    AppInfo.logEvent("pan_item_click", hashMap);
                }
            }
        }
    }
}
