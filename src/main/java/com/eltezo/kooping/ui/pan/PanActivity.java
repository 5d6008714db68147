package com.eltezo.kooping.ui.pan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltezo.kooping.R;

import java.util.ArrayList;
import java.util.List;

import app.pan.ItemData;
import app.pan.PanFocusListener;
import app.pan.PanToolbarClickListener;
import app.pan.PanView;
import app.ui.BaseActivity;

/**
 * The pan screen: the folders and files of one folder of a pan type, with search and settings in
 * the toolbar. Folders open a nested screen flagged IS_DIR, whose INDICATOR extra is its path.
 */
public class PanActivity extends BaseActivity<PanView, PanPresenter> implements PanView {

    public int panType;

    /**
     * The list the preview launcher opens items from; it holds what the adapter shows.
     */
    public final List<ItemData> items = new ArrayList<>();
    public PanListAdapter adapter;
    public PreviewLauncher previewLauncher;
    public TextView indicatorView;
    public RecyclerView listView;
    public View emptyView;

    @Override
    public void setupViews() {
        // loadItems at the end of onCreate relies on presenter being set here.
        presenter = new PanPresenter(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan);
        Intent intent = getIntent();
        // Pan type 1 unless a caller names one, as in the album screen.
        panType = intent.getIntExtra("PAN_TYPE", 1);
        // Without a PID extra this is null, which lists the root of the pan type.
        String pid = intent.getStringExtra("PID");
        boolean isDir = intent.getBooleanExtra("IS_DIR", false);
        boolean isSearch = intent.getBooleanExtra("IS_SEARCH", false);

        indicatorView = findViewById(R.id.pan_indicator);
        listView = findViewById(R.id.pan_list);
        emptyView = findViewById(R.id.pan_empty);

        // items is shared by reference; showItems refills this same list, so the launcher always
        // sees what is shown.
        previewLauncher = new PreviewLauncher(this, items, indicatorView, isSearch, isDir);
        // Nested folders keep this screen's pan type.
        previewLauncher.panType = panType;
        adapter = new PanListAdapter(this, previewLauncher);
        // Five items per row.
        listView.setLayoutManager(new GridLayoutManager(this, 5));
        listView.setAdapter(adapter);

        findViewById(R.id.app_bar_search).setOnClickListener(new PanToolbarClickListener(this, 0));
        findViewById(R.id.app_bar_setting).setOnClickListener(new PanToolbarClickListener(this, 1));
        findViewById(R.id.app_bar_search_label).setOnClickListener(new PanToolbarClickListener(this, 2));
        findViewById(R.id.app_bar_setting_label).setOnClickListener(new PanToolbarClickListener(this, 3));
        // Only the buttons get focus listeners; onToolbarFocusChange styles each button together
        // with its label.
        findViewById(R.id.app_bar_search).setOnFocusChangeListener(new PanFocusListener(this, 0));
        findViewById(R.id.app_bar_setting).setOnFocusChangeListener(new PanFocusListener(this, 1));

        String indicator = intent.getStringExtra("INDICATOR");
        showTitle(indicator != null ? indicator : getString(R.string.pan_title));
        presenter.loadItems(pid, null, panType);
    }

    /**
     * Index 0 is the search button and 1 the settings button: the focused one is highlighted with
     * its label.
     */
    public void onToolbarFocusChange(boolean hasFocus, int index) {
        // Any index other than 0 is taken as the settings button.
        View button = findViewById(index == 0 ? R.id.app_bar_search : R.id.app_bar_setting);
        TextView label = findViewById(index == 0 ? R.id.app_bar_search_label : R.id.app_bar_setting_label);
        button.setBackgroundResource(hasFocus ? R.drawable.pan_toolbar_focused : R.drawable.pan_toolbar_normal);
        label.setTextColor(getResources().getColor(hasFocus ? R.color.colorAccent : R.color.text_gray));
    }

    @Override
    public void showItems(List<ItemData> items) {
        // Refilled in place, not replaced, because previewLauncher holds this list.
        this.items.clear();
        this.items.addAll(items);
        adapter.setItems(items);
    }

    @Override
    public void showEmpty(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showTitle(String title) {
        indicatorView.setText(title);
    }
}
