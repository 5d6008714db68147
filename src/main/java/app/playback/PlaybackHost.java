package app.playback;

import app.ui.BaseView;

/**
 * 播放页面的视图接口，由 MainActivity 实现。
 */
public interface PlaybackHost extends BaseView {

}
