/*
 * A marker view interface for the selection screen that adds nothing to BaseView.
 */
package select;

import app.ui.BaseView;

public interface SelectView extends BaseView {
}
