/*
 * Loads a panorama's scenes, builds the thumbnail bar and shows each scene's six cube faces in a
 * NativePanoActivity, casting its view to that activity throughout. loadScenes(id, type) takes
 * JSON from PanoResolver or from an API chosen by type, and loadScenes(json) parses it, rebuilds
 * the thumbnail bar and overlay, then calls loadPano for the first scene. loadPano shows the faces
 * from the cache or downloads the missing ones with a progress bar. loadFromCache sets the faces,
 * starts the music and then prefetches the faces of the remaining scenes.
 */
package com.eltezo.kooping.ui.player.pano;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.DelayedStep;
import app.ui.BasePresenter;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.api.model.PanoResBody;
import com.eltezo.kooping.common.App;
import com.panoramagl.PLImage;
import com.panoramagl.utils.PLUtils;

import java.util.ArrayList;

import download.DownloadListener;

import app.support.DownloadUtil;
import app.support.Environment;

import errorhandling.ResponseConsumer;

import json.JsonHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import panocache.PanoResolver;

import panorama.PanoView;

import io.reactivex.Observable;

import responsehandling.SuccessConsumer;

import io.reactivex.schedulers.Schedulers;

import thumbnail.ThumbnailClickListener;

public class PanoPresenter extends BasePresenter {
    public final PanoView view;
    public PanoJson.Scene[] scenes;
    /*  立方体六个面的图片后缀  */
    public final String[] faces = new String[]{"f", "b", "l", "r", "u", "d"};
    public int currentIndex = 0;

    public PanoPresenter(Activity activity, PanoView view) {
        super(activity, view);
        this.view = view;
    }

    void loadScenes(final String id, final String type) {
        // A non-null result from PanoResolver is used as the scene JSON, and no request is made.
        if (PanoResolver.resolve(id, type) != null) {
            loadScenes(PanoResolver.resolve(id, type));
        } else {
            Observable<PanoResBody> observable;
            // Type "1" and "3" pick their own endpoints; any other type goes to getXiaoguotu.
            switch (type) {
                case "1":
                    observable = KooPingService.getOtherApi().getDesignShow(id);
                    break;
                case "3":
                    observable = KooPingService.getOtherApi().getAiRoaming(id);
                    break;
                default:
                    observable = KooPingService.getOtherApi().getXiaoguotu(id);
            }
            // The request runs on the io scheduler and the consumers run on the main thread, so
            // they may touch views; the subscription is kept in disposables.
            disposables.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SuccessConsumer(this, id, type), new ResponseConsumer(this)));
        }
    }

    public final void loadScenes(String json) {
        PanoJson panoJson = JsonHelper.getInstance().fromJson(json, PanoJson.class);
        // scenes is kept for loadFromCache, which prefetches every scene after the first.
        scenes = panoJson.getPanoSnenes();

        ArrayList<String> previewImageUrls = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        for (PanoJson.Scene scene : panoJson.getPanoSnenes()) {
            previewImageUrls.add(scene.getThumbUrl());
            titleList.add(scene.getTitle());
        }

        ((NativePanoActivity) view).thumbnailBar.setBackgroundColor(0x50000000);
        ((NativePanoActivity) view).thumbnailBar.removeAllViews();

        /*  缩略图栏高度  */
        int height = ((NativePanoActivity) view).getResources().getDimensionPixelSize(R.dimen.pano_thumbnail_bar_height);
        /*  列表内边距及缩略图间距  */
        int padding = ((NativePanoActivity) view).getResources().getDimensionPixelSize(R.dimen.pano_thumbnail_padding);

        LinearLayout thumbnailRow = new LinearLayout(((NativePanoActivity) view));
        thumbnailRow.setOrientation(LinearLayout.HORIZONTAL);

        thumbnailRow.setPadding(padding, padding, padding, padding);

        ((NativePanoActivity) view).thumbnailBar.addView(thumbnailRow, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));

        RelativeLayout.LayoutParams hslp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        // These params pin the bar to the bottom of the root view when it is added below.
        hslp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        for (int i = 0; i < titleList.size(); i++) {
            /* 缩略图的描边宽度  */
            int border = ((NativePanoActivity) view).getResources().getDimensionPixelSize(R.dimen.pano_thumbnail_border);
            FrameLayout thumbnail = new FrameLayout(((NativePanoActivity) view));
            thumbnail.setFocusable(true);

            thumbnail.setBackground(((NativePanoActivity) view).getResources().getDrawable(R.drawable.pano_thumbnail_bg));

            ImageView iv = new ImageView((((NativePanoActivity) view)));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Glide.with(App.getContext()).load(previewImageUrls.get(i)).into(iv);
            // The image is a square that fits inside the row's padding: with height 120 px and
            // padding 10 px it is 100 by 100.
            thumbnail.addView(iv, new LinearLayout.LayoutParams(height - padding * 2, height - padding * 2));

            TextView label = new TextView(((NativePanoActivity) view));
            label.setText(titleList.get(i));

            label.setTextColor(0xFF333333);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The title is centred over the image inside the FrameLayout.
            flp.gravity = Gravity.CENTER;
            thumbnail.addView(label, flp);

            LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // The end margin is the gap between thumbnails.
            ivlp.setMarginEnd(padding);

            thumbnail.setPadding(border, border, border, border);
            thumbnailRow.addView(thumbnail, ivlp);

            // Thumbnails are added in scene order, so i is the scene's index in scenes.
            thumbnail.setOnClickListener(new ThumbnailClickListener(((NativePanoActivity) view), i));
        }

        ViewGroup rootView = ((NativePanoActivity) view).rootView;

        // A view may have only one parent, so the bar is removed before it is added; it is still
        // attached after an earlier load.
        rootView.removeView(((NativePanoActivity) view).thumbnailBar);
        rootView.addView(((NativePanoActivity) view).thumbnailBar, hslp);

        // The old overlay is removed so repeated loads do not stack overlays.
        if (null != ((NativePanoActivity) view).inflatedView) {
            rootView.removeView(((NativePanoActivity) view).inflatedView);
        }

        ((NativePanoActivity) view).inflatedView = ((NativePanoActivity) view).getLayoutInflater().inflate(R.layout.layout_pano_overlay, rootView, false);
        rootView.addView(((NativePanoActivity) view).inflatedView);

        loadPano(scenes[0].getImage().getCube().getUrl());
    }

    public final void loadPano(final String url) {

        // When all six faces are cached, they are shown and nothing is downloaded.
        if (loadFromCache(url)) {
            return;
        }

        ArrayList<String> ossImageUrls = new ArrayList<>();
        ArrayList<String> localImagePaths = new ArrayList<>();
        for (String face : faces) {
            String remoteUrl = buildFaceUrl(url, face);
            // Only missing faces are queued; the two lists stay index-aligned, URL to local path.
            if (!Environment.getInstance().isCached(remoteUrl)) {
                ossImageUrls.add(remoteUrl);
                localImagePaths.add(Environment.getInstance().getCachedFilePath(remoteUrl));
            }
        }

        DownloadUtil.downloadFiles(ossImageUrls, localImagePaths, new DownloadListener() {

            @Override
            public void onError(Throwable ex) {
                // After an error, enough faces may already be cached to show the panorama; if not,
                // the user is told and the activity closes unless already destroyed.
                if (loadFromCache(url)) {
                    return;
                }
                if (!((NativePanoActivity) view).isDestroyed()) {
                    Toast.makeText(((NativePanoActivity) view), "网络错误，全景图加载失败，请重试",
                            Toast.LENGTH_SHORT).show();
                    ((NativePanoActivity) view).finish();
                }
            }

            @Override
            public void onProgress(String localPath, int speed, int progress, int max) {
                // The face's position in the download list counts the faces already done. With 3
                // faces, max 100, index 1 and progress 50: (100 * 1 + 50) * 100 / (100 * 3) = 50%.
                int index = localImagePaths.indexOf(localPath);
                /*  总进度：已下载完的面加上当前面的进度  */
                final float v = (max * index + progress) * 100f / (max * localImagePaths.size());
                NativePanoActivity activity = (NativePanoActivity) view;
                View progressView = activity.findViewById(R.id.pano_progress);
                // The bar is made visible on the first progress callback.
                if (progressView != null && progressView.getVisibility() == View.GONE) {
                    progressView.setVisibility(View.VISIBLE);
                }
                TextRoundCornerProgressBar progressBar = activity.findViewById(R.id.pano_progress);
                // Values above 100 are shown as 100.
                progressBar.setProgress(v > 100 ? 100 : v);
                progressBar.setProgressText(String.format("%sKB/s", speed));
            }

            @Override
            public void onComplete(String path) {
                // Each completion re-checks the cache, so the panorama appears only once all six
                // faces are on disk.
                loadFromCache(url);
            }
        });
    }

    /**
     * 六个面都已缓存时显示全景图，并在后台预下载其余场景
     */
    public final boolean loadFromCache(final String url) {

        ArrayList<String> list = new ArrayList<>();
        String localPath;
        for (String face : faces) {
            String remoteUrl = buildFaceUrl(url, face);
            if (Environment.getInstance().isCached(remoteUrl)) {
                localPath = Environment.getInstance().getCachedFilePath(remoteUrl);
                list.add(localPath);
            }
        }

        // The loop walks faces in order, so with all six present list index i is face f, b, l, r,
        // u, d, and that index is passed to setImage.
        if (list.size() == 6) {

            ((NativePanoActivity) view).panorama.clear();

            // A destroyed activity's views are left alone, but the other scenes are still
            // prefetched and true is returned.
            if (!((NativePanoActivity) view).isDestroyed()) {
                // Music that is already playing from an earlier scene keeps playing without a
                // restart.
                if (!((NativePanoActivity) view).mediaPlayer.isPlaying()) {
                    ((NativePanoActivity) view).mediaPlayer.start();
                }

                for (int i = 0; i < list.size(); i++)
                    ((NativePanoActivity) view).panorama.setImage(
                            new PLImage(PLUtils.getBitmap(((NativePanoActivity) view), "file://" + list.get(i)), false), i);

                ((NativePanoActivity) view).scrollOffset = 0f;
                ((NativePanoActivity) view).autoRotate = true;

                // Runs the DelayedStep task on the main thread 300 ms after the faces are set.
                new Handler().postDelayed(new DelayedStep((NativePanoActivity) this.view), 300);

                ((NativePanoActivity) view).thumbnailBar.setVisibility(View.GONE);

                ((NativePanoActivity) view).finishLoading();
            }

            ArrayList<String> ossImageUrls;
            // With a single scene there is nothing to prefetch.
            if (scenes.length < 2) {
                return true;
            }
            ossImageUrls = new ArrayList<>();
            // Scenes from index 1 on are queued; the scene just shown is among them if it is not
            // the first, but its faces are cached and are filtered out below.
            for (int i = 1; i < scenes.length; i++) {
                ossImageUrls.add(scenes[i].getImage().getCube().getUrl());
            }
            ArrayList<String> ossImageUrlsHolder = new ArrayList<>();
            ArrayList<String> localImagePathsHolder = new ArrayList<>();
            for (String nextUrl : ossImageUrls) {
                for (String face : faces) {
                    String remoteUrl = buildFaceUrl(nextUrl, face);
                    if (!Environment.getInstance().isCached(remoteUrl)) {
                        ossImageUrlsHolder.add(remoteUrl);
                        localImagePathsHolder.add(Environment.getInstance().getCachedFilePath(remoteUrl));
                    }
                }
            }
            if (!ossImageUrlsHolder.isEmpty()) {
                // The prefetch runs with no listener, so its progress and errors are not reported.
                DownloadUtil.downloadFiles(ossImageUrlsHolder, localImagePathsHolder, null);
            }
            return true;
        }
        // False tells loadPano to start downloading.
        return false;
    }

    /*  用面名替换模板中的 %s，并请求缩放到 1024 宽  */
    public final String buildFaceUrl(String templateUrl, String face) {
        // Every %s is replaced: template a/pano_%s.jpg and face f give
        // a/pano_f.jpg?x-oss-process=image/resize,w_1024.
        return templateUrl.replace("%s", face) + "?x-oss-process=image/resize,w_1024";
    }

}
