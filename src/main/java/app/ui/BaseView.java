package app.ui;

/**
 * The view contract every screen implements; presenters reach their screen through it.
 */
public interface BaseView {
}
