/*
 * Robolectric tests of the list screens: web TV and radio station lists, browser links, the Coran
 * file list and its player, and the photo albums, grids and pager. As in the home tests, each test
 * serves files from a temporary folder through StubWebServer on port 80 after Host.prepare, starts
 * screens with Host.start and waits with Host.run before it reads adapters and started intents.
 * The last test swaps in a socket that never answers, to check that screens return from start
 * while their requests are still pending.
 */
package com.baidu.bvideoviewsample2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubWebServer;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File web;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        web = tmp.newFolder();
        StubWebServer.start(web, 80);
    }

    /** The rows' texts, as the list's adapter draws them. */
    private static List<String> rows(AdapterView<?> list, int textId) {
        // Builds each row with getView and a null convertView. textId 0 means the row itself is
        // the TextView; a null adapter gives an empty list.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return rows;
    }

    private void checkStationList(Class<? extends Activity> screenClass, int listId, String file) throws Exception {
        // Two good lines and one without ';'. Only the two should become rows, and a tap should
        // pass the whole URL list.
        Host.put(web, file, "News;http://media.example/news.m3u8\nbroken line\nMusic;http://media.example/music.m3u8\n");
        Activity screen = Host.start(screenClass, new Intent());
        Host.run(1000);
        AdapterView<?> list = screen.findViewById(listId);
        assertEquals(Arrays.asList("News", "Music"), rows(list, 0));
        // Position 1 is Music, so its URL must be the one played.
        list.performItemClick(list, 1, 1);
        Intent play = Host.nextActivity();
        assertEquals(NewVideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://media.example/music.m3u8", play.getStringExtra("url"));
        assertEquals(Arrays.asList("http://media.example/news.m3u8", "http://media.example/music.m3u8"),
                play.getStringArrayListExtra("playlist"));
        assertEquals("Roid", play.getStringExtra("type"));
    }

    @Test
    public void webTvAndRadioListsPlayATappedStation() throws Exception {
        checkStationList(TvMainActivity.class, R.id.listView23, "media.example/APK/webtv.txt");
        checkStationList(RadioMainActivity.class, R.id.listView22, "stations.example/radio.txt");
        // a list the server doesn't have
        new File(web, "media.example/APK/webtv.txt").delete();
        Activity failed = Host.start(TvMainActivity.class, new Intent());
        Host.run(1000);
        assertEquals(View.GONE, failed.findViewById(R.id.newloading_layout).getVisibility());
        // A failed fetch hides the loading view and toasts the same text as having no network.
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
        Host.offline();
        Host.start(RadioMainActivity.class, new Intent());
        // Offline, the toast is checked with no Host.run, so it must appear during start.
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinksOpenTheBrowserAndClose() {
        // a box with another browser only, where a start that nothing takes fails as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, view);
        // Pairs of screen class and the URL that screen must open.
        Object[] links = {MyWebActivity.class, "http://www.live.radio.example",
                MySencondWebActivity.class, "http://www.kasida.radio.example",
                MyThreeWebActivity.class, "https://www.youtube.com/channel/UCexamplechannel/videos",
                MyFourWebActivity.class, "https://www.youtube.com/user/ExampleChannel/videos"};
        for (int i = 0; i < links.length; i += 2) {
            Activity link = Host.start(((Class<?>) links[i]).asSubclass(Activity.class), new Intent());
            Intent open = Host.nextActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(links[i + 1], open.getDataString());
            // The added browser is the only VIEW handler here, so the intent must resolve to it.
            assertEquals(browser, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).getComponentInfo().getComponentName());
            assertTrue(link.isFinishing());
        }
        // the stock browser, where the box has it
        ComponentName stock = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        // Once the stock browser exists, the link is expected to target that package.
        pm.addActivityIfNotPresent(stock);
        pm.addIntentFilterForActivity(stock, view);
        Host.start(MyWebActivity.class, new Intent());
        assertEquals("com.android.browser", Host.nextActivity().getComponent().getPackageName());
    }

    @Test
    public void coranListPlaysATappedFile() throws Exception {
        Host.put(web, "media.example/CORAN/CORAN_ARABIC/001.mp3", "one");
        Host.put(web, "media.example/CORAN/CORAN_ARABIC/002.mp3", "two");
        // Not a sound file, so it must not be listed; only the two .mp3 files should appear.
        Host.put(web, "media.example/CORAN/CORAN_ARABIC/readme.txt", "not a sound");
        Activity screen = Host.start(NewMusicloadActivity.class, new Intent());
        Host.run(1000);
        AdapterView<?> list = screen.findViewById(R.id.favoriteListView);
        assertEquals(Arrays.asList("001.mp3", "002.mp3"), rows(list, R.id.iv_msg));
        list.performItemClick(list, 1, 1);
        Intent play = Host.nextActivity();
        assertEquals("http://media.example/CORAN/CORAN_ARABIC/002.mp3", play.getStringExtra("url"));

        // Player built from the tap's own intent.
        ActivityController<NewPlayActivity> controller = Robolectric.buildActivity(NewPlayActivity.class, play).setup();
        NewPlayActivity player = controller.get();
        Host.run(100);
        // The name view is expected to be the first child of the content root.
        TextView name = (TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("002.mp3", name.getText().toString());
        assertEquals(DataSource.toDataSource(play.getStringExtra("url")), shadowOf(player.mPlayer).getDataSource());
        assertTrue(player.mPlayer.isPlaying());
        ShadowMediaPlayer shadow = shadowOf(player.mPlayer);
        // Destroy should release the player, leaving its shadow in the END state.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    /**
     * Polls up to 100 times, running 50 ms each time, for a drawable not created from a resource
     * id, meaning a decoded image rather than a placeholder. Fails if none appears.
     */
    private static Drawable loaded(ImageView view) {
        for (int i = 0; i < 100; i++) {
            Drawable d = view.getDrawable();
            if (d != null && shadowOf(d).getCreatedFromResId() <= 0) {
                return d;
            }
            Host.run(50);
        }
        throw new AssertionError("image not loaded");
    }

    @Test
    public void albumsPhotosAndThePagerMoveWithTheRemote() throws Exception {
        // One sample image's bytes, written under three names across two albums.
        byte[] png = java.nio.file.Files.readAllBytes(new File("stubs/sample/media.example/photo/album1/sea.jpg").toPath());
        for (String photo : new String[] {"album1/sea.jpg", "album1/sand.jpg", "album2/forest.jpg"}) {
            File f = new File(web, "media.example/photo/" + photo);
            f.getParentFile().mkdirs();
            java.nio.file.Files.write(f.toPath(), png);
        }
        GarryActivity albums = Host.start(GarryActivity.class, new Intent());
        Host.run(1000);
        AdapterView<?> grid = albums.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("album1", "album2"), rows(grid, R.id.text));
        grid.performItemClick(grid, 0, 0);
        Intent open = Host.nextActivity();
        assertEquals(PhotoTempopen.class.getName(), open.getComponent().getClassName());

        PhotoTempopen photos = Host.start(PhotoTempopen.class, open);
        Host.run(1000);
        AdapterView<?> photoGrid = photos.findViewById(R.id.gridview);
        // Sorted by name: sand.jpg comes before sea.jpg.
        assertEquals(Arrays.asList("sand.jpg", "sea.jpg"), rows(photoGrid, R.id.text));
        loaded((ImageView) photoGrid.getAdapter().getView(0, null, photoGrid).findViewById(R.id.image));
        photoGrid.performItemClick(photoGrid, 1, 1);
        Intent page = Host.nextActivity();
        // A tap at position 1 passes ImagePos 1 and the grid's full URL array.
        assertEquals(1, page.getIntExtra("ImagePos", -1));
        assertArrayEquals(photos.imageUrls, page.getStringArrayExtra("ImageUrl"));

        ImagePagerActivity pager = Host.start(ImagePagerActivity.class, page);
        loaded(pager.imageView);
        // Right moves to 1 and left back to 0. At 0 the loader is expected to be on sand.jpg,
        // first in the grid's order.
        pager.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, pager.pagerPosition);
        pager.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, pager.pagerPosition);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(pager.imageView).startsWith("http://media.example/photo/album1/sand.jpg"));
        loaded(pager.imageView);
    }

    @Test
    public void listingWithoutParentDirectoryGivesAnEmptyGridAndAnEmptyLinkNoAlbum() throws Exception {
        // A listing with only an a/ link and no Parent Directory entry should give no albums.
        Host.put(web, "media.example/photo/index.html", "<html><body><a href=\"a/\">a/</a></body></html>");
        GarryActivity albums = Host.start(GarryActivity.class, new Intent());
        Host.run(1000);
        assertEquals(0, ((AdapterView<?>) albums.findViewById(R.id.gridview)).getAdapter().getCount());
        // With a parent link present, later links count as albums, except one whose text is empty.
        Host.put(web, "media.example/photo/index.html", "<html><body><a href=\"../\">Parent Directory</a>"
                + "<a href=\"x/\"></a><a href=\"album1/\">album1/</a></body></html>");
        albums = Host.start(GarryActivity.class, new Intent());
        Host.run(1000);
        assertEquals(Arrays.asList("album1"), rows((AdapterView<?>) albums.findViewById(R.id.gridview), R.id.text));
    }

    @Test
    public void gridsShowAtOnceWhileTheirPagesAreStillLoading() throws Exception {
        // the first screen of a run takes its time to set up
        Host.start(GarryActivity.class, new Intent());
        Host.run(500);
        // Frees port 80 for the silent socket.
        StubWebServer.stop();
        // a server that takes the requests and answers none for 3 s
        ServerSocket slow = new ServerSocket(80, 16, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                Thread.sleep(3000);
                slow.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        long start = System.currentTimeMillis();
        GarryActivity albums = Host.start(GarryActivity.class, new Intent());
        Host.start(PhotoTempopen.class, new Intent().putExtra("ImageUrlopen", new String[] {"http://media.example/photo/album1/"}));
        // Both screens must return from start within 2 s while their requests hang.
        assertTrue(System.currentTimeMillis() - start < 2000);
        Host.run(3500);
        // Once the socket closes, the failed fetch leaves the album grid empty.
        assertEquals(0, ((AdapterView<?>) albums.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
