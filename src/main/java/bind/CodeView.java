package bind;

import app.ui.BaseView;

/**
 * The binding screen as its presenter and callbacks see it.
 */
public interface CodeView extends BaseView {

    /**
     * Called with the token of the answer that bound the code.
     */
    void startBoundSession(String bindCode);

    void navigateToTarget(int tab);
}
