/*
 * Album viewer: onCreate reads PID and PAN_TYPE and asks AlbumPresenter to load, and progress,
 * failure and the album list arrive at showProgress, onLoadFailed and setAlbums. setAlbums builds
 * one thumbnail per album in a horizontal strip. currentIndex is the shared selection state:
 * thumbnail clicks, D-pad keys (from the activity or the thumbnail strip) and horizontal flings
 * change it, then updateView redraws the main image, the title and the thumbnail highlight.
 * handleKeyNavigation wraps around at both ends and scrolls the strip to follow the selection.
 */
package com.eltezo.kooping.ui.player.album;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import album.AlbumView;
import album.AlbumPresenter;
import album.Album;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltezo.kooping.R;
import com.eltezo.kooping.common.App;

import java.util.ArrayList;
import java.util.List;

import app.support.AppInfo;
import app.ui.BaseActivity;

public class AlbumPlayerActivity extends BaseActivity<AlbumView, AlbumPresenter> implements AlbumView  {

    @Override
    public void setupViews() {
        // The presenter must be assigned before onCreate reaches loadAlbums, which uses it.
        presenter = new AlbumPresenter( this,this);
    }

    public ImageView coverView;
    public LinearLayout controlsLayout;
    public TextView titleView;
    public LinearLayout thumbnailContainer;
    public HorizontalScrollView thumbnailScroll;

    public static final int DEFAULT_INDEX = 0;
    /**
     * This must be a valid position in albums whenever updateView reads it with a non-empty list.
     */
    public int currentIndex = DEFAULT_INDEX;
    public List<Album> albums = new ArrayList<>();

    /**
     * Thumbnails are appended in list order, so child i of the container matches albums.get(i).
     * For example, three albums give children 0, 1 and 2, which updateView compares with
     * currentIndex.
     */
    public void setAlbums(List<Album> albums) {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        this.albums  = albums;
        currentIndex = DEFAULT_INDEX;
        for (int i = 0; i < albums.size(); i++) {
            Album album = albums.get(i);

            ImageView thumbnailView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.album_thumbnail_width),
                    getResources().getDimensionPixelSize(R.dimen.album_thumbnail_height)
            );
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.album_thumbnail_margin));
            params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.album_thumbnail_margin));
            thumbnailView.setLayoutParams(params);

            // 加载缩略图
            int cornerRadius = getResources().getDimensionPixelSize(R.dimen.album_corner_radius);
            // Each thumbnail is center-cropped first and then given rounded corners, in that
            // order.
            Glide.with(App.getContext())
                    .load(AppInfo.buildThumbnailUrl(album.url,300))
                    .priority(Priority.HIGH)
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners(cornerRadius))).into(thumbnailView);

            // A final copy is captured because the lambda cannot capture the changing loop
            // variable i.
            final int index = i;
            // 点击缩略图切换到对应图片
            thumbnailView.setOnClickListener(v -> {
                currentIndex = index;
                updateView();
            });

            thumbnailContainer.addView(thumbnailView);
        }
        // An empty list shows no album: updateView returns before albums.get(currentIndex).
        updateView();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void updateView() {
        // currentIndex must be within 0..albums.size()-1 unless the list is empty (nothing
        // loaded yet, or an empty album), and then there is nothing to show.
        if (albums.isEmpty()) {
            return;
        }
        Album album = albums.get(currentIndex);

        // 更新主图
        ImageView mainView = coverView;
        Glide.with(App.getContext())
                .load(album.imageUrl)
                .priority(Priority.HIGH)
                .placeholder(mainView.getDrawable())
                .apply(new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(mainView);

        // 更新标题
        titleView.setText(album.name);

        // 更新缩略图状态
        for (int i = 0; i < thumbnailContainer.getChildCount(); i++) {
            if (i == currentIndex) {
                thumbnailContainer.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.album_thumb_selected));
            } else {
                thumbnailContainer.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.album_thumb_normal_bg));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_play);

        coverView = findViewById(R.id.album_cover_view);
        controlsLayout = findViewById(R.id.controls_layout);
        titleView = findViewById(R.id.album_title_view);
        thumbnailContainer = findViewById(R.id.thumbnail_container);
        thumbnailScroll = findViewById(R.id.thumbnail_scroll);

        // 缩略图栏的按键交给页面处理
        thumbnailScroll.setOnKeyListener((v, keyCode, event) -> onKeyDown(keyCode, event));

        String pid = getIntent().getStringExtra("PID");
        // PAN_TYPE defaults to 1 when the intent does not carry it.
        int panType = getIntent().getIntExtra("PAN_TYPE",1);

        presenter.loadAlbums(pid,panType);
    }

    /**
     * 处理按键事件
     */
    public final boolean handleKeyNavigation(int keyCode) {
        // This is one thumbnail slot: its width plus the start and end margins. For example, a
        // width of 160 and a margin of 8 scroll by 176 px.
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.album_thumbnail_width) +
                (getResources().getDimensionPixelSize(R.dimen.album_thumbnail_margin)*2);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                currentIndex--;
                // Going left from index 0 wraps to the last album and jumps the strip to its right
                // end. Otherwise the strip scrolls one slot only when the new index is below
                // size-7: with 20 albums, a move to 9 scrolls (9 < 13) but a move to 17 does not.
                // With an empty list the index becomes -1, and updateView returns early.
                if (currentIndex < 0) {
                    currentIndex = albums.size() - 1;
                    thumbnailScroll.fullScroll(View.FOCUS_RIGHT);
                } else if (currentIndex < albums.size() - 7) {
                    thumbnailScroll.scrollBy(-itemWidth, 0);
                }
                updateView();
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                currentIndex++;
                // Going right past the last album wraps to 0 and jumps the strip to its start.
                // Otherwise it scrolls one slot once the index passes 7, so the move from 7 to 8
                // is the first to scroll.
                if (currentIndex > albums.size() - 1) {
                    currentIndex = 0;
                    thumbnailScroll.fullScroll(View.FOCUS_LEFT);
                } else if (currentIndex > 7) {
                    thumbnailScroll.scrollBy(itemWidth, 0);
                }
                updateView();
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                // UP and DOWN only show or hide the controls; INVISIBLE is the state that onDown
                // in the gesture listener checks for.
                controlsLayout.setVisibility(View.VISIBLE);
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                controlsLayout.setVisibility(View.INVISIBLE);
                return true;

            case KeyEvent.KEYCODE_BACK:
                // BACK closes the viewer here, before the base class would see the key.
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onLoadFailed(String msg) {
        // A null message falls back to a default text, and the viewer closes either way.
        Toast.makeText(AlbumPlayerActivity.this, msg==null?"图册打开失败":msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void showProgress(String totalSizeStr,float progressValue) {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        // The loading layout is shown on every call, but a call with a null text and a value of 0
        // leaves the bar unchanged.
        if(totalSizeStr!=null||progressValue!=0) {
            TextRoundCornerProgressBar progress1 = findViewById(R.id.progress_1);
            progress1.setProgress(progressValue);
            progress1.setProgressText(totalSizeStr);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down reaches navigation, so a key routed from the thumbnail strip moves the
        // selection once per press, not twice.
        if(event.getAction() == KeyEvent.ACTION_UP){
            return true;
        }
        // 处理导航
        if (handleKeyNavigation(keyCode)) {
            return true;
        }
        // 如果没处理的事件，传给基类处理
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown fires at the start of every gesture, so a fling toggles the controls as
                // well as changing the album.
                if(controlsLayout.getVisibility() == View.INVISIBLE){
                    controlsLayout.setVisibility(View.VISIBLE);
                }else{
                    controlsLayout.setVisibility(View.INVISIBLE);
                }

                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 检测左右滑动
                if (e2.getRawX() - e1.getRawX() > 50) {
                    handleKeyNavigation(KeyEvent.KEYCODE_DPAD_LEFT);
                } else if (e2.getRawX() - e1.getRawX() < -50) {
                    handleKeyNavigation(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
    }
}
