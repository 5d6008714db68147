package setting.listeners;

import base.BaseView;

public interface SettingHost extends BaseView {
}
