/*
 * Checks the song and image screens opened from MainActivity: their controls send key events to
 * TvStandIn, and next and previous walk MainActivity's current listing, passing over entries of
 * another kind. The media put non-songs, a subfolder and non-images beside the real items so the
 * skipping shows. folder() switches the listing to one folder before stepping.
 */
package com.belnenex.emedia;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @ClassRule
    public static final Host tv = new Host();

    @BeforeClass
    public static void media() throws Exception {
        Host.media("Music/a.mp3", 300);
        Host.media("Music/b.mp3", 400);
        Host.image("Photos/p1.png");
        Host.image("Photos/p2.png");
        Host.image("Music/a.png");
        Host.media("Music/a.txt", 1);
        Host.media("Photos/p1x.mp3", 1);
        Host.media("Music/Live/c.mp3", 1);
    }

    /** Lists the folder in the Folders tab: "#", folders and all kinds of file. */
    static void folder(MainActivity main, String folder) {
        main.directoryLayout.performClick();
        main.fileList.performItemClick(null, main.entries.indexOf(Host.MEDIA), 0);
        main.fileList.performItemClick(null, main.entries.indexOf(new File(Host.MEDIA, folder)), 0);
    }

    @Test
    public void theSongPlayerSendsMediaKeysAndStepsOverOtherEntriesToSongs() throws Exception {
        MainActivity main = MainActivityTest.scanned(tv.connectedMain());
        main.audioLayout.performClick();
        main.fileList.performItemClick(null, 0, 0);
        tv.await("fetched /mnt/emedia-test/Music/a.mp3 300 bytes");
        RemotePlayer player = Host.follow(main);
        TextView name = (TextView) player.findViewById(R.id.player_name);
        assertEquals("a.mp3", name.getText().toString());
        player.findViewById(R.id.player_play).performClick();
        // 85, 24 and 25 are Android's key codes for play/pause, volume up and volume down.
        tv.await("keyEvent 85");
        player.findViewById(R.id.player_volume_up).performClick();
        tv.await("keyEvent 24");
        player.findViewById(R.id.player_volume_down).performClick();
        tv.await("keyEvent 25");
        // Stepping follows the current listing, so the Music folder is listed first; a.mp3 is its
        // first song.
        folder(main, "Music");
        player.findViewById(R.id.player_previous).performClick();
        // Previous from the first song opens nothing; printed waits half a second for it.
        assertFalse(tv.printed("Openfile"));
        // Next passes over the non-song entries to b.mp3, and the name follows.
        player.findViewById(R.id.player_next).performClick();
        tv.await("fetched /mnt/emedia-test/Music/b.mp3 400 bytes");
        assertEquals("b.mp3", name.getText().toString());
        // b.mp3 is the last song, so next opens nothing and the name stays.
        player.findViewById(R.id.player_next).performClick();
        assertFalse(tv.printed("Openfile"));
        assertEquals("b.mp3", name.getText().toString());
        player.findViewById(R.id.player_previous).performClick();
        tv.await("Openfile Open /mnt/emedia-test/Music/a.mp3 audio/mpeg");
    }

    @Test
    public void theImageScreenShowsAndStepsOverOtherEntriesToImages() throws Exception {
        MainActivity main = MainActivityTest.scanned(tv.connectedMain());
        main.imageLayout.performClick();
        Host.idle(0);
        main.gridView.performItemClick(null, main.entries.indexOf(new File(Host.MEDIA, "Photos")), 0);
        // Tapping a picture starts the image screen, but nothing opens on the TV until that screen
        // is built by follow.
        main.gridView.performItemClick(null, 0, 0);
        assertFalse(tv.printed("Openfile"));
        ImageControl images = Host.follow(main);
        tv.await("Openfile Open /mnt/emedia-test/Photos/p1.png image/png");
        tv.await("fetched /mnt/emedia-test/Photos/p1.png");
        // The fetched picture is shown in the screen's ImageView too.
        assertNotNull(((ImageView) images.findViewById(R.id.image_view)).getDrawable());
        folder(main, "Photos");
        // Next passes over p1x.mp3 to p2.png.
        images.findViewById(R.id.image_next).performClick();
        tv.await("fetched /mnt/emedia-test/Photos/p2.png");
        images.findViewById(R.id.image_previous).performClick();
        tv.await("Openfile Open /mnt/emedia-test/Photos/p1.png");
    }
}
