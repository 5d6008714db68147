/*
 * Tests the file-browser screen, its list adapter and SearchActivity under Robolectric at 1280×720
 * dp, against a local backend started in setUp with a token it accepts. Helpers start activities
 * and keep their controllers for teardown, and await polls until the list loads. item lays out the
 * RecyclerView at a fixed size so a row's view holder exists, and click returns the Intent the
 * activity then started, or null. Tests cover the listed names, the focus frame, the kept list
 * shown when the token is refused, empty folders, what each file type opens, toasts for unusable
 * panoramas, ignored clicks, toolbar focus and search.
 */
package com.eltezo.kooping.ui.pan;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltezo.kooping.R;
import com.eltezo.kooping.api.KooPingService;
import com.eltezo.kooping.ui.player.PdfPlayerActivity;
import com.eltezo.kooping.ui.player.PlayActivity;
import com.eltezo.kooping.ui.player.album.AlbumPlayerActivity;
import com.eltezo.kooping.ui.player.pano.NativePanoActivity;
import com.eltezo.kooping.ui.setting.SettingActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.pan.ItemData;
import app.storage.ContentCache;
import app.storage.DeviceInfo;
import backend.KooPingServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class PanActivityTest {
    private KooPingServerStandIn server;
    /**
     * Every controller started, each paused, stopped and destroyed in tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = KooPingServerStandIn.start();
        KooPingService.setBaseUrl(server.baseUrl());
        // A token the server accepts, so folder requests succeed.
        DeviceInfo.token = "tk-demo-bound";
        // Cleared so a list kept by an earlier test does not appear on the first screen.
        ContentCache.instance = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /**
     * A null pid asks for the top folder.
     */
    private PanActivity pan(String pid) {
        return start(PanActivity.class, new Intent(RuntimeEnvironment.getApplication(), PanActivity.class)
                .putExtra("PAN_TYPE", 1).putExtra("PID", pid));
    }

    private PanActivity loaded(String pid) throws InterruptedException {
        PanActivity a = pan(pid);
        await(() -> a.adapter.getItemCount() > 0);
        return a;
    }

    /**
     * Up to 250 passes with 20 ms sleeps, about 5 s, idling the main looper after each sleep. The
     * final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Measures and lays out at exactly 1280×720 so the list binds its visible rows; a position
     * with no bound holder cannot be clicked.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 720);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root_view);
    }

    private static List<String> names(List<ItemData> items) {
        List<String> names = new ArrayList<>();
        for (ItemData item : items) names.add(item.name);
        return names;
    }

    /**
     * getNextStartedActivity gives null when the click started nothing.
     */
    private static Intent click(PanActivity a, int position) {
        item(a.listView, position).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsTheServersFolderHighlightsFocusAndShowsTheKeptListWhileLoading() throws Exception {
        PanActivity a = loaded(null);
        assertEquals(Arrays.asList("Photos", "Album", "Showroom panorama", "Brochure"), names(a.items));
        assertEquals(a.getString(R.string.pan_title), a.indicatorView.getText().toString());
        // Row 2, the panorama, shows its file-type label, and row 3, the document, shows the tag
        // image.
        assertEquals(VISIBLE, item(a.listView, 2).findViewById(R.id.tv_file_type).getVisibility());
        assertEquals(VISIBLE, item(a.listView, 3).findViewById(R.id.tag_image).getVisibility());
        // the focused item gets the frame, the one before loses it
        item(a.listView, 0).requestFocus();
        item(a.listView, 1).requestFocus();
        // The frame lives on the row's parent, not on root_view.
        View first = (View) item(a.listView, 0).getParent();
        View second = (View) item(a.listView, 1).getParent();
        assertEquals(GONE, first.findViewById(R.id.selected_border).getVisibility());
        assertEquals(VISIBLE, second.findViewById(R.id.selected_border).getVisibility());

        // the server now refuses the token: the next screen shows the kept list, and keeps it
        DeviceInfo.token = "tk-unknown";
        PanActivity again = pan(null);
        // The kept list shows as soon as the screen is built, before any answer.
        assertEquals(4, again.adapter.getItemCount());
        // Count 2 means this screen's request has reached the server. The idles that follow give
        // the refusal time to come back, and the kept list must survive it.
        await(() -> server.count("folder_file") == 2);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, again.adapter.getItemCount());
    }

    @Test
    public void emptyFolderShowsTheEmptyState() throws Exception {
        // An unknown folder id yields no items.
        PanActivity a = pan("no-such-folder");
        await(() -> a.emptyView.getVisibility() == VISIBLE);
        assertEquals(GONE, a.listView.getVisibility());
    }

    @Test
    public void foldersOpenANestedPanScreenOrTheAlbum() throws Exception {
        PanActivity a = loaded(null);
        Intent next = click(a, 0);
        // A folder opens another browser screen with its id, the same PAN_TYPE and IS_DIR set.
        assertEquals(PanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fd-photos", next.getStringExtra("PID"));
        assertEquals(1, next.getIntExtra("PAN_TYPE", -1));
        assertTrue(next.getBooleanExtra("IS_DIR", false));
        PanActivity nested = start(PanActivity.class, next);
        await(() -> nested.adapter.getItemCount() > 0);
        assertEquals(Arrays.asList("Green photo", "Purple photo"), names(nested.items));
        // The nested title joins the top title and the folder name through the count format.
        assertEquals(a.getString(R.string.video_player_count_format, a.getString(R.string.pan_title), "Photos"),
                nested.indicatorView.getText().toString());

        // The album folder opens the album player instead of a nested screen.
        next = click(a, 1);
        assertEquals(AlbumPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fd-album", next.getStringExtra("PID"));
    }

    @Test
    public void filesOpenTheirPlayerWithThePreviewList() throws Exception {
        PanActivity a = loaded(null);
        Intent pano = click(a, 2);
        assertEquals(NativePanoActivity.class.getName(), pano.getComponent().getClassName());
        assertEquals("pano-1", pano.getStringExtra("PANO_ID"));
        // Panorama id and type are passed as strings.
        assertEquals("0", pano.getStringExtra("PANO_TYPE"));
        Intent doc = click(a, 3);
        assertEquals(PdfPlayerActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/doc.pdf", doc.getStringExtra("URL"));
        // INDEX is the file's place within URLS, not within the full list: row 3 gives 1 in a list
        // of 2.
        assertEquals(2, doc.getStringArrayListExtra("URLS").size());
        assertEquals(1, doc.getIntExtra("INDEX", -1));

        PanActivity photos = loaded("fd-photos");
        Intent image = click(photos, 1);
        assertEquals(PlayActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("1", image.getStringExtra("TYPE"));
        assertEquals(1, image.getIntExtra("INDEX", -1));
        // Each URLS entry joins the file's URL and name with a comma.
        assertTrue(image.getStringArrayListExtra("URLS").get(1).endsWith("files/photo2.png,Purple photo"));

        // a video is drawn with its mm:ss length and opens the player; an unknown type opens nothing
        photos.showItems(Arrays.asList(
                file("{fileType:'2',name:'Clip',url:'http://127.0.0.1/v.mp4',videoDuration:125}"),
                file("{fileType:'9',name:'Odd'}")));
        // 125 s of length is drawn as 02:05.
        assertEquals("02:05", ((TextView) item(photos.listView, 0).findViewById(R.id.duration_view)).getText().toString());
        Intent video = click(photos, 0);
        assertEquals(PlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("2", video.getStringExtra("TYPE"));
        TextView title = item(photos.listView, 1).findViewById(R.id.title_text);
        // An unknown type gets the unknown-file title and its click starts nothing.
        assertEquals(photos.getString(R.string.pan_file_unkwon), title.getText().toString());
        assertNull(click(photos, 1));
    }

    private static ItemData file(String json) {
        // Gson reads this single-quoted, unquoted-key form leniently.
        return new Gson().fromJson(json, ItemData.class);
    }

    @Test
    public void panoramaWithoutIdOrOfAnUnsupportedTypeOnlyShowsAToast() throws Exception {
        PanActivity a = loaded(null);
        // The first panorama has no panoId; the second has panoType 2, which is not opened.
        a.showItems(Arrays.asList(file("{fileType:'5',name:'NoId',panoType:'0'}"),
                file("{fileType:'5',name:'Other',panoType:'2',panoId:'p'}")));
        assertNull(click(a, 0));
        assertEquals("Id 为空", ShadowToast.getTextOfLatestToast());
        assertNull(click(a, 1));
        assertEquals("暂不支持打开该类型全景图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickWithoutListenerOrPositionIsIgnored() throws Exception {
        PanActivity a = loaded(null);
        // A holder that was created but never bound ignores the click.
        RecyclerView.ViewHolder unbound = a.adapter.onCreateViewHolder(a.listView, 0);
        unbound.itemView.findViewById(R.id.root_view).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // An adapter with a null listener shows the rows but starts nothing on click.
        PanListAdapter bare = new PanListAdapter(a, null);
        a.listView.setAdapter(bare);
        bare.setItems(a.items);
        assertNull(click(a, 0));
    }

    @Test
    public void toolbarOpensSearchAndSettingsAndMovesFocus() throws Exception {
        PanActivity a = loaded(null);
        a.findViewById(R.id.app_bar_search).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("PAN_TYPE", -1));
        a.findViewById(R.id.app_bar_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Clicking a label moves focus to its button and colors the label with the accent. Focus
        // moving to search returns the settings label to gray.
        a.findViewById(R.id.app_bar_setting_label).performClick();
        assertTrue(a.findViewById(R.id.app_bar_setting).isFocused());
        assertEquals(a.getColor(R.color.colorAccent), ((TextView) a.findViewById(R.id.app_bar_setting_label)).getCurrentTextColor());
        a.findViewById(R.id.app_bar_search_label).performClick();
        assertTrue(a.findViewById(R.id.app_bar_search).isFocused());
        assertEquals(a.getColor(R.color.text_gray), ((TextView) a.findViewById(R.id.app_bar_setting_label)).getCurrentTextColor());
    }

    @Test
    public void searchListsTheMatchesOfATypedName() throws Exception {
        SearchActivity s = start(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("PAN_TYPE", 1));
        // The typed text is searched on the button click; the two photo names match, and the title
        // repeats the query.
        s.inputView.setText("photo");
        s.findViewById(R.id.search_button).performClick();
        await(() -> s.adapter.getItemCount() > 0);
        assertEquals(Arrays.asList("Green photo", "Purple photo"), names(s.items));
        assertTrue(s.titleView.getText().toString().contains("photo"));
    }
}
