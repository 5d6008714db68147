package base;

import app.ui.BaseView;

/**
 * View contract of the file players.
 */
public interface PlayView extends BaseView {
}
