/*
 * A JUnit class rule that starts TvStandIn in a child JVM, collects its output lines on a daemon
 * thread and lets tests wait for them in order. One process and one line list serve every test of
 * a class, so a line awaited in one test is not seen by the next. The static helpers set up the
 * app as Android would: serve registers WebService for binding and saves where the TV is, main and
 * connectedMain build MainActivity on top of that, and follow builds whatever screen an activity
 * started. until and idle drive Robolectric's main looper while real threads run.
 */
package com.belnenex.emedia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;

import com.belnenex.emedia.server.WebService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Does the host's part for tests: runs the TV stand-in (stubs/TvStandIn.java) in its own process
 * for a test class and reads what it prints, starts and binds the web service as Android would,
 * opens the screens that activities start, and runs the main looper while waiting. After the class
 * it stops the stand-in and removes the test media.
 */
public class Host extends ExternalResource {
    /** Test media, under /mnt, the browse root that MainActivity picks when it exists. */
    public static final File MEDIA = new File("/mnt/emedia-test");
    private Process process;
    /**
     * Appended to by the reader thread while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> lines = new CopyOnWriteArrayList<String>();
    /**
     * Index of the first line not yet awaited; find searches from here and await moves it past
     * each match, so each line matches once and in order.
     */
    private int seen;

    @Override
    protected void before() throws IOException, InterruptedException {
        // Runs the single-file source with the JVM running the tests; stderr is merged so errors
        // appear among the lines.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TvStandIn.java")
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // Echoes each line to the test log with a TV prefix and keeps it for find.
                for (String line; (line = out.readLine()) != null;) {
                    System.out.println("TV: " + line);
                    lines.add(line);
                }
            } catch (IOException e) {
                // the stand-in ended
            }
        });
        // A daemon thread, so an open pipe never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Polls every 50 ms for the ready line, giving up after about 600 tries (around 30 s) or
        // as soon as the process has exited.
        for (int i = 0; find("ready") < 0; i++) {
            if (i > 600 || !process.isAlive())
                throw new IOException("the stand-in did not start");
            Thread.sleep(50);
        }
    }

    /** Waits for the next printed line, after the last one awaited, that starts with prefix. */
    public String await(String prefix) {
        // until runs the looper while waiting, so the app callbacks that make the TV print can
        // run.
        until(() -> find(prefix) >= 0);
        // Searches again because until keeps only the boolean.
        int found = find(prefix);
        seen = found + 1;
        return lines.get(found);
    }

    /** Whether a line after the last one awaited starts with prefix, after half a second. */
    public boolean printed(String prefix) {
        // For negative checks: false if nothing matches within 500 ms, and unlike await it leaves
        // seen unchanged.
        idle(500);
        return find(prefix) >= 0;
    }

    private int find(String prefix) {
        for (int i = seen; i < lines.size(); i++) {
            if (lines.get(i).startsWith(prefix))
                return i;
        }
        return -1;
    }

    @Override
    protected void after() {
        // The media folder is removed only here, so files written in @BeforeClass last for every
        // test of the class.
        process.destroy();
        delete(MEDIA);
    }

    /** Runs the main looper, its clock going on too, until the condition holds, for 15 s at most. */
    public static void until(Callable<Boolean> condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
            try {
                // An exception counts as not yet, so a condition may touch state that is still
                // being set up.
                if (condition.call())
                    return;
            } catch (Exception e) {
                // not yet
            }
            idle(50);
        }
        // After 15 s of real time the test fails instead of hanging.
        fail("timed out");
    }

    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each turn advances the looper's clock 20 ms and runs what falls due, then parks 10
            // ms of real time so background threads progress; being a do-while, idle(0) still runs
            // one turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(10000000);
        } while (System.currentTimeMillis() < end);
    }

    public static ContextApp app() {
        return (ContextApp) RuntimeEnvironment.getApplication();
    }

    /** Creates the web service for bindService; points the finder (and the saved device) here. */
    public static WebService serve(boolean savedDevice) {
        WebService service = Robolectric.buildService(WebService.class).create().get();
        // bindService for the WebService component then returns this service's binder, which
        // Robolectric does not do by itself.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), WebService.class),
                service.onBind(null));
        SharedPreferences.Editor settings = app().getSharedPreferences(ContextApp.PREFS, 0).edit();
        settings.putString("search_address", "127.0.0.1");
        if (savedDevice)
            settings.putString("device_ip", "127.0.0.1");
        // commit writes at once, so the activity built next reads these settings.
        settings.commit();
        return service;
    }

    /** Starts MainActivity from its launcher, after serve(savedDevice). */
    public static MainActivity main(boolean savedDevice) {
        serve(savedDevice);
        // setup runs create, start and resume, so MainActivity starts with the settings already
        // saved.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity connected to the stand-in through the saved device. */
    public MainActivity connectedMain() {
        MainActivity main = main(true);
        // The auth line shows the TV has taken the connection.
        await("auth");
        return main;
    }

    /** Taps one of MainActivity's entries, connected, and opens the screen it starts. */
    public <T extends Activity> T open(int entry) throws ClassNotFoundException {
        MainActivity main = connectedMain();
        main.findViewById(entry).performClick();
        return follow(main);
    }

    /** Opens the screen that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so the next follow finds the screen started
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Built with its starting intent, so the screen's getIntent returns what the caller put
        // in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Writes a test file of size random bytes under MEDIA. */
    public static File media(String path, int size) throws IOException {
        File file = new File(MEDIA, path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeded with the size, so files of equal size get the same bytes and every run writes the
        // same data.
        new Random(size).nextBytes(data);
        return Files.write(file.toPath(), data).toFile();
    }

    /** Writes a small PNG image under MEDIA. */
    public static void image(String path) throws IOException {
        // media(path, 0) makes the folders and an empty file, which ImageIO overwrites with an 8x8
        // black PNG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", media(path, 0));
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain or missing file, which ends the recursion there.
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        file.delete();
    }
}
