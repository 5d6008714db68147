/*
 * Searches one pan type by name: the typed text goes to PanPresenter.loadItems with no folder id,
 * and the presenter answers through showItems and showEmpty. Each shown list is copied into items,
 * which the PreviewLauncher opens entries from, and into the adapter.
 */
package com.eltezo.kooping.ui.pan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltezo.kooping.R;

import java.util.ArrayList;
import java.util.List;

import app.pan.ItemData;
import app.pan.PanView;
import app.ui.BaseActivity;

/**
 * Search of one pan type by name: lists the folders and files whose name holds the typed text.
 * Folders found open a pan screen flagged IS_SEARCH.
 */
public class SearchActivity extends BaseActivity<PanView, PanPresenter> implements PanView {

    public int panType;

    public final List<ItemData> items = new ArrayList<>();
    public PanListAdapter adapter;
    public EditText inputView;
    public TextView titleView;
    public RecyclerView listView;
    public View emptyView;

    @Override
    public void setupViews() {
        presenter = new PanPresenter(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Pan type 1 unless the caller names one; it scopes the search and the folders opened from
        // results.
        panType = getIntent().getIntExtra("PAN_TYPE", 1);

        titleView = findViewById(R.id.search_title);
        inputView = findViewById(R.id.search_input);
        listView = findViewById(R.id.search_list);
        emptyView = findViewById(R.id.search_empty);

        // Launches read from items, which showItems keeps in step with the adapter; the flags
        // follow PanActivity's order: a search, not a folder.
        PreviewLauncher previewLauncher = new PreviewLauncher(this, items, titleView, true, false);
        previewLauncher.panType = panType;
        adapter = new PanListAdapter(this, previewLauncher);
        // Five columns, as on the pan screen.
        listView.setLayoutManager(new GridLayoutManager(this, 5));
        listView.setAdapter(adapter);

        findViewById(R.id.search_button).setOnClickListener(v -> search());
    }

    /**
     * Searches the typed name; with nothing typed the list stays as it is.
     */
    public void search() {
        // Trimmed, so spaces alone count as nothing typed and neither the title nor the list
        // changes.
        String name = inputView.getText().toString().trim();
        if (!name.isEmpty()) {
            showTitle(getString(R.string.pan_search_title_format, name));
            // A null pid with a name searches the whole pan type; the presenter caches the answer
            // per pan type and name, so repeating a search shows its last results at once.
            presenter.loadItems(null, name, panType);
        }
    }

    @Override
    public void showItems(List<ItemData> items) {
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
        titleView.setText(title);
    }
}
