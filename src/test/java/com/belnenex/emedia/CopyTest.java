/*
 * Robolectric tests of saving media to the TV. Each test connects to the Host rule, opens folders,
 * confirms the save prompt and follows the copy screen while it polls. The assertions check the
 * commands Host recorded, the copied bytes, the progress text and the closing toast. The last test
 * drives CopyProgressTask directly with scripted replies.
 */
package com.belnenex.emedia;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CopyTest {
    @ClassRule
    public static final Host tv = new Host();
    /**
     * Two files of 1200000 bytes each are created in this folder before any test runs.
     */
    static final File BIG = new File(Host.MEDIA, "Big");

    @BeforeClass
    public static void media() throws Exception {
        Host.media("Big/one.mp4", 1200000);
        Host.media("Big/two.mp4", 1200000);
    }

    /** Connected with save allowed (sn bit 2, as the finder reads it from the TV), in a folder. */
    static MainActivity in(File... folders) {
        // Scans first, so entries is filled before the folders are clicked by their index.
        MainActivity main = MainActivityTest.scanned(tv.connectedMain());
        Host.app().setDeviceInfo("sn=0x4");
        for (File folder : folders)
            main.fileList.performItemClick(null, main.entries.indexOf(folder), 0);
        return main;
    }

    /** Confirms the save dialog, then records what the copy screen shows until it closes. */
    static List<String> save(MainActivity main, int position) throws Exception {
        assertTrue(main.onItemLongClick(main.fileList, null, position, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CopyFileActivity copy = Host.follow(main);
        List<String> shown = new ArrayList<String>();
        // A text is added only when it differs from the last one recorded, so repeats collapse.
        Host.until(() -> {
            String text = ((TextView) copy.findViewById(R.id.copy_name)).getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))
                shown.add(text);
            return copy.isFinishing();
        });
        Host.idle(0);
        return shown;
    }

    @Test
    public void savingAFileCopiesItByteForByteWhileItsNameAndARisingPercentShow() throws Exception {
        MainActivity main = in(Host.MEDIA, BIG);
        List<String> shown = save(main, 1);
        // The copy begins with a Savefile command that names the file and its MIME type.
        assertEquals("Savefile Save /mnt/emedia-test/Big/one.mp4 video/mp4", tv.await("Savefile"));
        // The second word of the saved line is the destination path, and its bytes must match the
        // source.
        String saved = tv.await("saved ");
        assertArrayEquals(Files.readAllBytes(new File(BIG, "one.mp4").toPath()),
                Files.readAllBytes(new File(saved.split(" ")[1]).toPath()));
        int last = -1;
        // The first text is skipped. Every later one is the name, two spaces and a percent, and
        // the regex turns one.mp4  42% into 42.
        for (String text : shown.subList(1, shown.size())) {
            assertTrue(text, text.startsWith("one.mp4  "));
            int percent = Integer.parseInt(text.replaceAll(".* (\\d+)%", "$1"));
            assertTrue(percent > last);
            last = percent;
        }
        assertTrue(shown.toString(), shown.size() >= 3);
        assertEquals(main.getString(R.string.copy_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAFolderShowsEachFileAsTheCopyMovesOn() throws Exception {
        MainActivity main = in(Host.MEDIA);
        List<String> shown = save(main, main.entries.indexOf(BIG));
        assertTrue(tv.await("Savefile Save /mnt/emedia-test/Big ").endsWith("*/*"));
        assertTrue(tv.await("saved ").contains("/Big/one.mp4 1200000"));
        assertTrue(tv.await("saved ").contains("/Big/two.mp4 1200000"));
        assertTrue(shown.toString(), shown.toString().contains("one.mp4"));
        assertTrue(shown.toString(), shown.toString().contains("two.mp4"));
    }

    @Test
    public void aFailedCopyShowsTheErrorAndTheDialogOnlyComesWithTheSaveBit() throws Exception {
        File gone = Host.media("Big/gone%.mp4", 10);
        MainActivity main = in(Host.MEDIA, BIG);
        int one = main.entries.indexOf(new File(BIG, "one.mp4"));
        main.onItemLongClick(main.fileList, null, one, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(tv.printed("Savefile"));
        // 0x3 lacks the 0x4 bit, so the long press shows no dialog.
        Host.app().setDeviceInfo("sn=0x3");
        ShadowAlertDialog.reset();
        main.onItemLongClick(main.fileList, null, one, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.app().setDeviceInfo("sn=0x4z");
        // The file is deleted after the folder listed it, so its copy fails.
        gone.delete();
        save(main, main.entries.indexOf(gone));
        assertEquals(main.getString(R.string.copy_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStatusActsOnTheThirdPollInARowAndThePercentNeverStepsBack() {
        final LinkedList<String> replies = new LinkedList<String>();
        // Each reply becomes getCopyProgress, f, the percent and the status on separate lines;
        // only the first reply gets a leading blank line.
        for (String reply : new String[] { "10 C", "50 T", "30 T", "60 C", "60 SD", "70 SD", "80 SD" })
            replies.add((replies.isEmpty() ? "\r\n" : "") + "getCopyProgress\r\nf\r\n"
                    + reply.replace(" ", "\r\n") + "\r\n\r\n");
        final List<String> sent = new ArrayList<String>();
        final CopyFileActivity copy = new CopyFileActivity() {
            @Override
            String readProgress() {
                return replies.isEmpty() ? "" : replies.remove();
            }

            @Override
            public void finish() {
                stopped = true;
            }
        };
        copy.ignoreFileName = true;
        // Every send goes through sendMessageAtTime, so this records each message and, for what 1,
        // the progress at that moment.
        copy.handler = new Handler() {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent.add(msg.what + (msg.what == 1 ? ":" + copy.progress : ""));
                return true;
            }
        };
        new CopyProgressTask(copy).run();
        // The expected list shows no 1:30, since the percent would fall, and two T statuses in a
        // row do nothing. The 5 comes only after the third SD.
        assertEquals("[1:10, 1:50, 1:60, 1:70, 1:80, 5]", sent.toString());
    }
}
