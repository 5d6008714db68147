package app.pan;

import android.view.View;

import com.eltezo.kooping.R;
import com.eltezo.kooping.ui.pan.PanListAdapter;

/**
 * Highlights the focused item and restores the cover and border of the item recorded before it.
 */
public final class PanItemFocusListener implements View.OnFocusChangeListener {
    public final PanListAdapter.PanViewHolder holder;

    public final View view;

    public PanItemFocusListener(PanListAdapter.PanViewHolder viewHolder, View view) {
        this.holder = viewHolder;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View view, boolean focus) {
        PanListAdapter.PanViewHolder viewHolder = this.holder;
        View itemView = this.view;
        // The adapter's focusedView holds the last item this listener handled, and it is reset
        // first. When that is the same view gaining focus, the highlight below reapplies.
        View previousView = viewHolder.adapter.focusedView;
        if (previousView != null) {
            previousView.findViewById(R.id.selected_border).setVisibility(View.GONE);
            viewHolder.adapter.focusedView.findViewById(R.id.cover_view).setBackground(itemView.getContext().getResources().getDrawable(R.drawable.cover_default));
        }
        if (focus) {
            itemView.findViewById(R.id.cover_view).setBackground(itemView.getContext().getResources().getDrawable(R.drawable.lottery_big_default));
            itemView.findViewById(R.id.selected_border).setVisibility(View.VISIBLE);
        }
        // Recorded on focus loss as well, so the next change resets this view.
        viewHolder.adapter.focusedView = itemView;
    }
}
