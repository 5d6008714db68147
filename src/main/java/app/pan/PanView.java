/*
 * View contract for a file listing screen: its items, empty state and title.
 */
package app.pan;

import java.util.List;

import app.ui.BaseView;

public interface PanView extends BaseView {

    void showItems(List<ItemData> items);

    void showEmpty(boolean isEmpty);

    void showTitle(String title);
}
