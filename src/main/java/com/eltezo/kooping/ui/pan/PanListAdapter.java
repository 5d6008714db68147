/*
 * Binds a list of ItemData entries to recycled rows inflated from pan_list_item, choosing for each
 * entry which of the row's optional views are shown and what image Glide loads into them. Remote
 * entries are handled by their fileType string, and local ones by their status and cover.
 * RecyclerView reuses holders, so every bind first hides each optional view and no visibility left
 * by an earlier row survives. setItems replaces the whole list. Each holder wires focus and click
 * handling on its root view and passes along the listener given to the adapter.
 */
package com.eltezo.kooping.ui.pan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.eltezo.kooping.R;
import com.eltezo.kooping.common.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.pan.ItemData;
import app.pan.PanItemClickListener;
import app.pan.PanItemFocusListener;

import app.support.AppInfo;

/**
 * 列表适配器
 */
public class PanListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list read by getItemCount and onBindViewHolder; setItems replaces its contents in
     * place, so this final reference never changes.
     */
    public final List<ItemData> items = new ArrayList<>();
    public final LayoutInflater inflater;
    /**
     * Handed unchanged to every PanViewHolder, which gives it to the click listener on the row's
     * root view.
     */
    public final PanItemListener listener;
    public View focusedView;

    public PanListAdapter(Context context, PanItemListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView, not the inflater, adds the row to the parent.
        View view = inflater.inflate(R.layout.pan_list_item, parent, false);
        return new PanViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PanViewHolder viewHolder = (PanViewHolder) holder;
        ItemData item = items.get(position);
        viewHolder.titleView.setText(item.name);
        // 先重置所有控件状态
        viewHolder.durationView.setVisibility(View.GONE);
        viewHolder.typeIconView.setVisibility(View.GONE);
        viewHolder.thumbnailView.setVisibility(View.GONE);
        viewHolder.badgeView.setVisibility(View.GONE);
        viewHolder.coverImageView.setVisibility(View.GONE);
        viewHolder.statusContainer.setVisibility(View.GONE);
        viewHolder.statusIconView.setVisibility(View.GONE);
        viewHolder.statusTextView.setVisibility(View.GONE);
        // Read on every bind; the status-zero local branch overwrites it with cover_padding, while
        // the other local branch keeps this value.
        int cornerRadius =
            inflater.getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_corner_radius);
        if (!item.local) {
            viewHolder.thumbnailView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new GranularRoundedCorners(cornerRadius, cornerRadius, 0, 0));
            // Each case makes its own views visible on top of the reset above; an unmatched type
            // shows only the fallback title string and loads no image.
            switch (item.fileType) {
                case "1":
                    Glide.with(App.getContext())
                        .load(AppInfo.buildThumbnailUrl(item.url, 300))
                        .apply(options)
                        .into(viewHolder.thumbnailView);
                    break;
                case "2":
                    // Builds the image URL by appending query parameters to item.url directly,
                    // rather than going through buildThumbnailUrl like the other cases.
                    String imageUrl = String.format("%s?ci-process=snapshot&time=1&format=jpg", item.url);
                    Glide.with(App.getContext()).load(imageUrl).apply(options).into(viewHolder.thumbnailView);
                    viewHolder.durationView.setVisibility(View.VISIBLE);
                    // Minutes and seconds from a count of seconds: videoDuration 125 gives 125 /
                    // 60 = 2 and 125 % 60 = 5, shown as 02:05. Minutes are not wrapped into hours,
                    // so 3700 shows as 61:40.
                    viewHolder.durationView.setText(String.format(
                        Locale.CHINESE,
                        "%02d:%02d",
                        item.videoDuration / 60,
                        item.videoDuration % 60
                    ));
                    break;
                case "5":
                    Glide.with(App.getContext()).load(AppInfo.buildThumbnailUrl(item.url, 300))
                        .apply(options)
                        .into(viewHolder.thumbnailView);
                    // Same thumbnail as case 1, plus the badge view.
                    viewHolder.badgeView.setVisibility(View.VISIBLE);
                    break;
                case "6":
                    viewHolder.typeIconView.setVisibility(View.VISIBLE);
                    viewHolder.typeIconView.setImageResource(R.drawable.ic_mkv);
                    break;
                case "7":
                    viewHolder.typeIconView.setVisibility(View.VISIBLE);
                    viewHolder.typeIconView.setImageResource(R.drawable.ic_default_curriculum);
                    break;
                case "8":
                    viewHolder.typeIconView.setVisibility(View.VISIBLE);
                    viewHolder.typeIconView.setImageResource(R.drawable.ic_wifi);
                    break;
                default:
                    viewHolder.titleView.setText(R.string.pan_file_unkwon);
                    break;
            }
        } else {
            // Local entries start with the type icon shown; the cover branch below may hide it
            // again.
            viewHolder.typeIconView.setVisibility(View.VISIBLE);
            String coverUrl = null;
            BaseRequestOptions<RequestOptions> requestOptions;
            try {
                coverUrl = item.cover;
                requestOptions = new RequestOptions();
            } catch (Exception e) {
                e.printStackTrace();
                requestOptions = null;
            }
            // Status 0 shows the cover in coverImageView with all four corners rounded by
            // cover_padding; any other status uses the status badge and the top-rounded
            // thumbnailView instead.
            if (item.status == 0) {
                viewHolder.typeIconView.setImageResource(R.drawable.ic_my_course_status_record);
                if (coverUrl != null && !"".equals(coverUrl)) {
                    viewHolder.coverImageView.setVisibility(View.VISIBLE);
                    cornerRadius =
                        inflater.getContext().getResources().getDimensionPixelSize(R.dimen.cover_padding);
                    RequestOptions options = requestOptions
                        .transform(new CenterCrop(), new GranularRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius));
                    Glide.with(App.getContext()).load(AppInfo.buildThumbnailUrl(coverUrl, 300)).apply(options)
                        .into(viewHolder.coverImageView);
                }
            } else {
                viewHolder.statusContainer.setVisibility(View.VISIBLE);
                viewHolder.statusTextView.setVisibility(View.VISIBLE);
                // Statuses 1 and 2 differ in icon, badge background and text, and only status 2
                // also shows statusIconView.
                if (item.status == 1) {
                    viewHolder.typeIconView.setImageResource(R.drawable.ic_my_course_status_lecture);
                    viewHolder.statusContainer.setBackgroundResource(R.drawable.primary_corner_shape);
                    viewHolder.statusTextView.setText(R.string.pan_quick_upload);
                } else if (item.status == 2) {
                    viewHolder.typeIconView.setImageResource(R.drawable.ic_my_course_status_upload);
                    viewHolder.statusContainer.setBackgroundResource(R.drawable.orange_corner_shape);
                    viewHolder.statusIconView.setVisibility(View.VISIBLE);
                    viewHolder.statusTextView.setText(R.string.pan_uploading);
                }
                // With a non-empty cover, the thumbnail replaces the type icon set just above, so
                // that icon is hidden again.
                if (coverUrl != null && !"".equals(coverUrl)) {
                    viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                    viewHolder.typeIconView.setVisibility(View.GONE);
                    RequestOptions options = requestOptions
                        .transform(new CenterCrop(), new GranularRoundedCorners(cornerRadius, cornerRadius, 0, 0));
                    Glide.with(App.getContext()).load(AppInfo.buildThumbnailUrl(coverUrl, 300)).apply(options)
                        .into(viewHolder.thumbnailView);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null argument is ignored and leaves the current list intact. Old rows are reported removed
     * before new ones are reported inserted, so the adapter's count matches each notification:
     * with 3 old and 5 new items, range 0..2 is removed, then 0..4 is inserted.
     */
    public void setItems(List<ItemData> items) {
        if (items != null) {
            int oldSize = this.items.size();
            this.items.clear();
            notifyItemRangeRemoved(0, oldSize);
            this.items.addAll(items);
            notifyItemRangeInserted(0, items.size());
        }
    }

    /**
     * Marker type with no methods; PreviewLauncher implements it, and the adapter only forwards
     * the instance to each row's click listener.
     */
    public interface PanItemListener {
    }

    /**
     * Inner, non-static class, so it can expose the enclosing adapter through the adapter field.
     */
    public class PanViewHolder extends RecyclerView.ViewHolder {

        public final PanListAdapter adapter = PanListAdapter.this;

        public final TextView titleView;
        public final ImageView thumbnailView;
        public final TextView durationView;
        public final ImageView typeIconView;
        public final TextView badgeView;
        public final ImageView coverImageView;
        public final LinearLayout statusContainer;
        public final ImageView statusIconView;
        public final TextView statusTextView;

        @SuppressLint("UseCompatLoadingForDrawables")
        public PanViewHolder(View itemView, PanItemListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_text);
            thumbnailView = itemView.findViewById(R.id.thumbnail_view);
            durationView = itemView.findViewById(R.id.duration_view);
            typeIconView = itemView.findViewById(R.id.tag_image);
            badgeView = itemView.findViewById(R.id.tv_file_type);
            coverImageView = itemView.findViewById(R.id.iv_cover);
            statusContainer = itemView.findViewById(R.id.status_container);
            statusIconView = itemView.findViewById(R.id.status_icon);
            statusTextView = itemView.findViewById(R.id.status_text);

            // Focus and click are attached to the root_view child, not to itemView itself, and
            // both listeners receive this holder.
            itemView.findViewById(R.id.root_view)
                .setOnFocusChangeListener(new PanItemFocusListener(this, itemView));
            itemView.findViewById(R.id.root_view)
                .setOnClickListener(new PanItemClickListener(this, listener));
        }
    }
}
