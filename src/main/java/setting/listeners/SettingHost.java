/*
 * Settings view type that adds nothing to BaseView; SettingPresenter casts it to SettingActivity
 * to reach views.
 */
package setting.listeners;

import app.ui.BaseView;

public interface SettingHost extends BaseView {
}
