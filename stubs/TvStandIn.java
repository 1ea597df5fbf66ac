/*
 * TvStandIn: a plain stand-in for the TV box that the app drives. It is not the TV's software: it
 * answers what the phone waits for and prints each message it gets, so runs and tests can see them.
 *
 *   java stubs/TvStandIn.java [name] [info] [control port]
 *
 * Defaults: "Living Room TV", "sn=0x27", 2012. It listens on 127.0.0.1: TCP <control port> for the
 * control socket, UDP 2012 for discovery and UDP 48689 for screen frames. Saved files and the last
 * frame from the phone go to a folder of its own, printed at the start.
 */

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TvStandIn {
    static final InetAddress HOST = InetAddress.getLoopbackAddress();
    static String name = "Living Room TV";
    static String info = "sn=0x27";
    static int controlPort = 2012;
    static File storage;
    static volatile int authPort;
    /** The copy that getCopyProgress reports: file name, percent of the whole save, status C/T/E/SD. */
    static volatile String copyName = "", copyStatus = "T";
    static volatile int copyPercent;
    /** The percent of the whole save where the current file starts, and the part it takes. */
    static volatile double fileBase, fileShare;
    /** Installed apps: name, package, activity. */
    static final List<String[]> apps = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length > 0) name = args[0];
        if (args.length > 1) info = args[1];
        if (args.length > 2) controlPort = Integer.parseInt(args[2]);
        storage = Files.createTempDirectory("tv-standin").toFile();
        for (String app : new String[] { "Browser", "Music", "Settings" }) {
            String pkg = "com.tv." + app.toLowerCase();
            apps.add(new String[] { app, pkg, pkg + ".MainActivity" });
        }
        ServerSocket control = new ServerSocket();
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress(HOST, controlPort));
        DatagramSocket discovery = new DatagramSocket(new InetSocketAddress(HOST, 2012));
        DatagramSocket frames = new DatagramSocket(new InetSocketAddress(HOST, 48689));
        frames.setReceiveBufferSize(1 << 20);
        start(() -> answerDiscovery(discovery));
        start(() -> handleFrames(frames));
        System.out.println("ready " + name + " " + info + " control " + controlPort + " storage " + storage);
        while (true) {
            Socket phone = control.accept();
            start(() -> handleControl(phone));
        }
    }

    interface Job {
        void run() throws Exception;
    }

    static void start(Job job) {
        new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                System.out.println("error " + e);
            }
        }).start();
    }

    /** Answers "searchDevice" probes with the name, the ports and the info. */
    static void answerDiscovery(DatagramSocket socket) throws IOException {
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket probe = new DatagramPacket(buf, buf.length);
            socket.receive(probe);
            String[] lines = new String(buf, 0, probe.getLength(), StandardCharsets.UTF_8).split("\r\n");
            System.out.println("probe " + String.join(" ", lines));
            if (lines.length > 0 && lines[0].equals("searchDevice")) {
                byte[] answer = ("searchDevice\r\n" + name + "\r\n" + controlPort + " 25123\r\n" + info + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
            }
        }
    }

    /** Reads messages of three lines (command, argument, blank), prints each and acts on some. */
    static void handleControl(Socket phone) throws Exception {
        String phoneIp = phone.getInetAddress().getHostAddress();
        BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = phone.getOutputStream();
        for (String command; (command = in.readLine()) != null;) {
            if (command.isEmpty()) continue;
            String argument = in.readLine();
            in.readLine();
            System.out.println(command + " " + argument);
            String[] fields = argument.split(" ");
            switch (command) {
            case "auth":
                authPort = Integer.parseInt(fields[fields.length - 2]);
                break;
            case "Openfile":
                start(() -> System.out.println("fetched " + fields[1] + " " + fetch(phoneIp, fields[1], null) + " bytes"));
                break;
            case "Savefile":
                copyName = new File(URLDecoder.decode(fields[1], "UTF-8")).getName();
                copyPercent = 0;
                copyStatus = "C";
                start(() -> save(phoneIp, fields[1], fields[2].equals("*/*")));
                break;
            case "getCopyProgress":
                out.write(("getCopyProgress\r\n" + copyName + "\r\n" + copyPercent + "\r\n" + copyStatus + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                break;
            case "getAppsInfo":
                out.write(appList());
                break;
            case "uninstallApp":
                apps.removeIf(app -> app[1].equals(argument));
                break;
            }
            out.flush();
        }
        System.out.println("closed " + phoneIp);
    }

    /** GETs path from the phone's web server; writes the body to target if given; returns its size. */
    static long fetch(String phoneIp, String path, File target) throws IOException {
        URLConnection connection = new URL("http://" + phoneIp + ":" + authPort + path).openConnection();
        long length = connection.getContentLengthLong(), done = 0;
        try (InputStream body = connection.getInputStream();
                OutputStream copy = target == null ? OutputStream.nullOutputStream() : new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = body.read(buf)) > 0; done += n) {
                copy.write(buf, 0, n);
                if (target != null) {
                    copyPercent = Math.max(copyPercent, (int) (fileBase + fileShare * (done + n) / Math.max(1, length)));
                    Thread.sleep(20); // a TV's copy takes time, so the phone sees it going on
                }
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return done;
    }

    /** Copies a file, or every file of a folder, into the storage folder, as getCopyProgress reports. */
    static void save(String phoneIp, String path, boolean folder) {
        List<String> files = new ArrayList<>();
        try {
            if (folder) list(phoneIp, path.endsWith("/") ? path : path + "/", files);
            else files.add(path);
            String base = path.substring(0, path.replaceAll("/$", "").lastIndexOf('/'));
            for (int i = 0; i < files.size(); i++) {
                String file = files.get(i);
                File target = new File(storage, URLDecoder.decode(file.substring(base.length()), "UTF-8"));
                if (!target.getParentFile().mkdirs() && !target.getParentFile().isDirectory()) {
                    copyStatus = "SD";
                    return;
                }
                copyName = target.getName();
                fileBase = 100.0 * i / files.size();
                fileShare = 100.0 / files.size();
                System.out.println("saved " + target + " " + fetch(phoneIp, file, target) + " bytes");
            }
            copyPercent = 100;
            copyStatus = "T";
        } catch (IOException e) {
            System.out.println("save failed " + e);
            copyStatus = "E";
        }
    }

    /** Collects the files of a folder listing, and of its sub-folders (links that end in "/"). */
    static void list(String phoneIp, String folder, List<String> files) throws IOException {
        String page;
        try (Scanner body = new Scanner(new URL("http://" + phoneIp + ":" + authPort + folder).openStream(), "UTF-8")) {
            page = body.useDelimiter("\\A").hasNext() ? body.next() : "";
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        while (link.find()) {
            if (link.group(1).endsWith("/")) list(phoneIp, link.group(1), files);
            else files.add(link.group(1));
        }
    }

    /** The app list as the phone parses it: little-endian ints, the total length first. */
    static byte[] appList() throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        int hue = 0;
        for (String[] app : apps) {
            for (int i = 0; i < 3; i++) field(records, app[i].getBytes(StandardCharsets.UTF_8));
            field(records, new byte[] { 1, 0, 0, 0 });
            ByteArrayOutputStream icon = new ByteArrayOutputStream();
            ImageIO.write(picture(48, 48, Color.getHSBColor(hue++ / 5f, 0.7f, 0.9f)), "png", icon);
            field(records, icon.toByteArray());
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(littleEndian(records.size() + 4));
        records.writeTo(all);
        return all.toByteArray();
    }

    static void field(ByteArrayOutputStream out, byte[] data) throws IOException {
        out.write(littleEndian(data.length));
        out.write(data);
    }

    static byte[] littleEndian(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    static BufferedImage picture(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    /**
     * UDP 48689: a type-26 packet asks for the TV's screen, answered with one JPEG in type-1 packets;
     * type-1 packets from the phone are rebuilt into frames, counted, and the last one saved.
     */
    static void handleFrames(DatagramSocket socket) throws IOException {
        byte[] buf = new byte[2048];
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int frameNumber = -1, nextIndex = 0, received = 0, sent = 0;
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            if (bigEndian(buf, 0) == 26) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(picture(320, 180, new Color(40, 90, 200)), "jpg", jpeg);
                sendFrame(socket, jpeg.toByteArray(), sent++, packet);
                continue;
            }
            int number = bigEndian(buf, 4), index = bigEndian(buf, 8), count = bigEndian(buf, 16);
            if (number != frameNumber || index == 0) {
                frameNumber = number;
                frame.reset();
                nextIndex = 0;
            }
            if (index != nextIndex) {
                nextIndex = -1;
                continue;
            }
            frame.write(buf, 20, bigEndian(buf, 12));
            if (++nextIndex == count) {
                File last = new File(storage, "frame.jpg");
                Files.write(last.toPath(), frame.toByteArray());
                BufferedImage image = ImageIO.read(last);
                System.out.println("frame " + ++received + " " + frame.size() + " bytes "
                        + (image == null ? "unreadable" : image.getWidth() + "x" + image.getHeight()));
            }
        }
    }

    static void sendFrame(DatagramSocket socket, byte[] jpeg, int number, DatagramPacket to) throws IOException {
        int count = (jpeg.length + 1429) / 1430;
        for (int i = 0; i < count; i++) {
            int length = Math.min(1430, jpeg.length - i * 1430);
            byte[] packet = new byte[20 + length];
            int[] header = { 1, number, i, length, count };
            for (int h = 0; h < 5; h++) {
                for (int b = 0; b < 4; b++) packet[h * 4 + b] = (byte) (header[h] >> (24 - 8 * b));
            }
            System.arraycopy(jpeg, i * 1430, packet, 20, length);
            socket.send(new DatagramPacket(packet, packet.length, to.getSocketAddress()));
        }
    }

    static int bigEndian(byte[] buf, int offset) {
        return (buf[offset] & 0xFF) << 24 | (buf[offset + 1] & 0xFF) << 16 | (buf[offset + 2] & 0xFF) << 8
                | (buf[offset + 3] & 0xFF);
    }
}
