/*
 * Checks MainActivity's file browser, tabs and connection against files written under Host.MEDIA
 * and the TvStandIn process shared by the class. The media mix covers sorting, a dot folder, an
 * unknown extension, an empty folder and images for the album grid. Tests start MainActivity with
 * or without a saved device, then wait through scanned before reading entries, since the scan
 * completes after setup returns.
 */
package com.belnenex.emedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @ClassRule
    public static final Host tv = new Host();

    @BeforeClass
    public static void media() throws Exception {
        Host.media("Music/b.mp3", 100);
        Host.media("Music/a.mp3", 100);
        Host.media("Videos/clip one.mp4", 200000);
        Host.media("Docs/notes.txt", 10);
        Host.media("Docs/paper.pdf", 10);
        // A dot folder and an extension with no known type, both of which must stay out of the
        // scanned files.
        Host.media(".hidden/x.mp3", 10);
        Host.media("junk.xyz", 10);
        // An empty folder; it, the dot folder and junk.xyz are all missing from the folder listing
        // checked below.
        new File(Host.MEDIA, "Empty").mkdirs();
        Host.image("Photos/p1.png");
        Host.image("Photos/p2.jpg");
    }

    static MainActivity scanned(MainActivity main) {
        // Done means the scan has found files, is no longer busy and the root entry is listed;
        // until fails after 15 s otherwise.
        Host.until(() -> !main.pending.isEmpty() && !MainActivity.busy && main.entries.contains(Host.MEDIA));
        return main;
    }

    static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (Object entry : main.entries)
            names.add(((File) entry).getName());
        return names;
    }

    static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startListsTheRootScansAndConnectsWithTheWebServersPort() {
        MainActivity main = scanned(Host.main(true));
        tv.await("sayHello");
        // The auth line must end with the remote's auth value followed by onelong.
        assertTrue(tv.await("auth ").endsWith(" " + main.remote.readAuthValue() + " onelong"));
        List<Object> sorted = new ArrayList<Object>(main.entries);
        // Sorting a copy with FileSortComparator and comparing proves the list was already in that
        // order.
        Collections.sort(sorted, (java.util.Comparator) new FileSortComparator(main));
        assertEquals(sorted, main.entries);
        // Only the active tab has a background.
        assertNotNull(main.directoryLayout.getBackground());
        assertNull(main.imageLayout.getBackground());
        assertTrue(main.pending.contains(new File(Host.MEDIA, "Music/a.mp3")));
        assertFalse(main.pending.contains(new File(Host.MEDIA, ".hidden/x.mp3")));
        assertFalse(main.pending.contains(new File(Host.MEDIA, "junk.xyz")));
    }

    @Test
    public void foldersOpenWithHashFirstAndHashOrBackGoUp() {
        MainActivity main = scanned(Host.main(false));
        List<String> root = names(main);
        // The root entry's index is looked up rather than fixed.
        main.fileList.performItemClick(null, main.entries.indexOf(Host.MEDIA), 0);
        // The # entry comes first and leads up.
        assertEquals("[#, Docs, Music, Photos, Videos]", names(main).toString());
        main.fileList.performItemClick(null, 0, 0);
        assertEquals(root, names(main));
        main.fileList.performItemClick(null, main.entries.indexOf(Host.MEDIA), 0);
        main.fileList.performItemClick(null, names(main).indexOf("Music"), 0);
        assertEquals("[#, a.mp3, b.mp3]", names(main).toString());
        back(main);
        assertEquals("[#, Docs, Music, Photos, Videos]", names(main).toString());
        back(main);
        assertEquals(root, names(main));
        // At the top, back shows the outapp toast and keeps the activity open.
        back(main);
        assertEquals(main.getString(R.string.outapp), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void tabsListAlbumsAndScannedFilesOfTheirFamily() {
        MainActivity main = scanned(Host.main(false));
        File photos = new File(Host.MEDIA, "Photos");
        main.imageLayout.performClick();
        // idle(0) still runs one looper turn, letting the grid be filled.
        Host.idle(0);
        assertEquals(View.VISIBLE, main.gridView.getVisibility());
        assertEquals(View.GONE, main.fileList.getVisibility());
        assertTrue(main.entries.contains(photos));
        assertFalse(main.entries.contains(new File(Host.MEDIA, "Music")));
        main.gridView.performItemClick(null, main.entries.indexOf(photos), 0);
        Host.idle(100);
        assertEquals("[p1.png, p2.jpg]", names(main).toString());
        // An album's pictures show in three columns, the album list in two.
        assertEquals(3, main.gridView.getNumColumns());
        back(main);
        Host.idle(100);
        assertTrue(main.entries.contains(photos));
        assertEquals(2, main.gridView.getNumColumns());
        // Each string holds the accepted type prefixes with their slash; e.g. text/plain gives
        // text/, found in the third string.
        String[] families = { "audio/", "video/", "text/ application/" };
        View[] tabs = { main.audioLayout, main.videoLayout, main.documentLayout };
        for (int t = 0; t < tabs.length; t++) {
            tabs[t].performClick();
            assertFalse(main.entries.isEmpty());
            for (Object entry : main.entries) {
                String type = MimeTypes.getMimeType(((File) entry).getName());
                // The message is the type, so a failure names it.
                assertTrue(type, families[t].contains(type.substring(0, type.indexOf('/') + 1)));
            }
            assertNotNull(tabs[t].getBackground());
            assertNull(main.directoryLayout.getBackground());
        }
        main.directoryLayout.performClick();
        assertTrue(main.entries.contains(Host.MEDIA));
        assertEquals(View.VISIBLE, main.fileList.getVisibility());
    }

    @Test
    public void withNoSavedTvStartUpOpensTheFinderAndAPickConnectsAndShowsItsCapabilities() throws Exception {
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        // A connected Wi-Fi network is set before start-up.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("home".getBytes()).build());
        MainActivity main = Host.main(false);
        // With no device_ip saved, MainActivity starts the finder at once.
        FindDeviceActivity finder = Host.follow(main);
        Host.until(() -> finder.getListAdapter().getCount() == 1);
        assertEquals("Living Room TV", finder.getListAdapter().getItem(0));
        shadowOf(finder.getListView()).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
        // Delivers the finder's result to MainActivity through the request it started for a
        // result.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        tv.await("sayHello");
        tv.await("auth ");
        // Once connected, mirroring shows, screen sharing stays hidden and the Wi-Fi menu item is
        // visible.
        Host.until(() -> main.findViewById(R.id.layout_mirror_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_escreen).getVisibility());
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.ewifi).isVisible());
        // The pick is saved as the device for later starts.
        assertEquals("127.0.0.1",
                main.getSharedPreferences(ContextApp.PREFS, 0).getString("device_ip", null));
    }

    @Test
    public void aSavedTvThatDoesNotAnswerOpensTheFinder() throws Exception {
        // Saves port 1 for the device, where nothing answers, so connecting fails.
        Host.app().getSharedPreferences(ContextApp.PREFS, 0).edit().putInt("device_port", 1).commit();
        MainActivity main = Host.main(true);
        assertTrue(Host.follow(main) instanceof FindDeviceActivity);
    }

    @Test
    public void tappingAVideoOpensItOnTheTvWhichFetchesItAndClosingSaysGoodbye() throws Exception {
        MainActivity main = scanned(tv.connectedMain());
        main.videoLayout.performClick();
        main.fileList.performItemClick(null, 0, 0);
        // The path goes out with its space as %20, and the TV then fetches all 200000 bytes from
        // the web server.
        assertEquals("Openfile Open /mnt/emedia-test/Videos/clip%20one.mp4 video/mp4", tv.await("Openfile"));
        assertEquals("fetched /mnt/emedia-test/Videos/clip%20one.mp4 200000 bytes", tv.await("fetched"));
        assertEquals(RemotePlayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Finishing must say goodbye, drop the socket and stop the web server service by its
        // action.
        main.finish();
        tv.await("sayByebye");
        assertNull(Host.app().getSocket());
        assertEquals("com.belnenex.emedia.intent.WEBSERVER", shadowOf(Host.app()).getNextStoppedService().getAction());
    }
}
