package com.belnenex.emedia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnenex.emedia.server.WebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Does the host's part for tests: runs the TV stand-in (stubs/TvStandIn.java) in its own process
 * and reads what it prints, starts and binds the web service as Android would, opens the screens
 * that activities start, and runs the main looper while waiting.
 */
public class Host implements AutoCloseable {
    /** Test media, under /mnt, the browse root that MainActivity picks when it exists. */
    public static final File MEDIA = new File("/mnt/emedia-test");
    private final Process process;
    private final List<String> lines = new CopyOnWriteArrayList<String>();
    private int seen;

    public Host(String... args) throws IOException {
        List<String> command = new ArrayList<String>(
                Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/TvStandIn.java"));
        command.addAll(Arrays.asList(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = out.readLine()) != null;) {
                        System.out.println("TV: " + line);
                        lines.add(line);
                    }
                } catch (IOException e) {
                    // the stand-in ended
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        await("ready");
    }

    /** Waits for the next printed line, after the last one awaited, that starts with prefix. */
    public String await(final String prefix) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return find(prefix) >= 0;
            }
        });
        int found = find(prefix);
        seen = found + 1;
        return lines.get(found);
    }

    /** Whether a line after the last one awaited starts with prefix, after half a second. */
    public boolean printed(String prefix) {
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
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    public static void until(Callable<Boolean> condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
            try {
                if (condition.call())
                    return;
            } catch (Exception e) {
                // not yet
            }
            idle(50);
        }
        fail("timed out");
    }

    public static void idle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ContextApp app() {
        return (ContextApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the web service and lets bindService reach it; points the finder, and with
     * savedDevice the saved device, at the stand-in on this machine.
     */
    public static WebService serve(boolean savedDevice) {
        WebService service = Robolectric.buildService(WebService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), WebService.class),
                service.onBind(null));
        app().getSharedPreferences(ContextApp.PREFS, Context.MODE_PRIVATE).edit()
                .putString("search_address", "127.0.0.1").commit();
        if (savedDevice)
            app().getSharedPreferences(ContextApp.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("device_ip", "127.0.0.1").commit();
        return service;
    }

    /** MainActivity connected to the stand-in through the saved device. */
    public MainActivity connectedMain() {
        serve(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("auth");
        return main;
    }

    /** Opens the screen that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Writes a test file of size bytes under MEDIA. */
    public static File media(String path, int size) throws IOException {
        File file = new File(MEDIA, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < size; i++)
                out.write(i * 7 + path.length());
        }
        return file;
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        file.delete();
    }
}
