/*
 * Remote-control screen for a connected device: buttons, hardware volume keys and touch pads send
 * input through the current RemoteController, and in slide mode the device screen is streamed back
 * over UDP. A main launch first starts FindDeviceActivity and connects in onActivityResult.
 * Streaming uses two threads that share the stopped flag. A receiver polls the device with
 * requestScreenCap and hands packets to packetDispatcher, whose FrameQueueListener fills
 * frameQueue; a decoder turns each frame into frameBitmap and messages uiHandler, which draws it.
 * pauseStreaming runs before resumeStreaming so old threads are joined before new ones start.
 */
package com.belnenex.emedia.tvremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belnenex.emedia.ContextApp;
import com.belnenex.emedia.FindDeviceActivity;
import com.belnenex.emedia.R;
import com.belnenex.emedia.tvremote.layout.SlidingLayout;
import com.belnenex.emedia.tvremote.widget.HighlightView;
import com.belnenex.emedia.tvremote.widget.KeyCodeListener;
import com.belnenex.emedia.tvremote.widget.KeyCodeView;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteMainActivity extends Activity implements KeyCodeListener {
    /**
     * Replaced after each successful reconnect; the listeners read this field at use time, so they
     * pick up the new controller.
     */
    RemoteController controller;
    ViewFlipper flipper;
    /**
     * True while the pointer is in mode 1; onPause, onResume and onConfigurationChanged act only
     * while it is set.
     */
    boolean slideMode;
    LinearLayout landBottomLayout;
    LinearLayout portraitLayout;
    ImageButton portraitNextButton;
    private ImageButton landNextButton, landKeyboardButton;
    ImageView touchPadArrow;
    ImageView mouseImage;
    RelativeLayout keyBackground;
    Bitmap frameBitmap;
    private volatile boolean finishing;
    /**
     * Set in onCreate from the device info string. While it is false, resumeStreaming does
     * nothing, so no screen is streamed.
     */
    private boolean slidePadEnabled;
    private ContextApp app;
    private Vibrator vibrator;
    /**
     * UDP socket for screen streaming, made once by startReceiveThread and shared by
     * requestScreenCap and the receiver; closed in finish.
     */
    DatagramSocket socket;
    private HighlightView highlightView;
    /**
     * Reassembles received packets; onCreate sets its listener to a FrameQueueListener that queues
     * finished frames.
     */
    FrameAssembler packetDispatcher = new FrameAssembler();
    /**
     * Holds at most two encoded frames (capacity 2, set in onCreate). The receive side fills it;
     * the decoder and uiHandler drain it.
     */
    BlockingQueue frameQueue;
    /**
     * Comes from the startMirror intent extra. When set, the screen opens in landscape slide mode
     * and the landscape next button closes the activity.
     */
    boolean startedFromMirror;
    /**
     * Both worker threads use this as their loop condition; volatile makes a write from the UI
     * thread visible to them.
     */
    volatile boolean stopped;

    private Thread receiveThread = null;

    private Thread decodeThread = null;

    final long refreshIntervalMs = 170L;

    /**
     * Time of the last capture request, written only by the receive thread. Zero makes the first
     * loop pass send a request at once.
     */
    long lastRefreshTime = 0L;

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the UI thread after each decode. The bitmap is shown unless streaming has
            // stopped or the bitmap was recycled; a frame still waiting is dropped as stale.
            RemoteMainActivity.this.frameQueue.poll();
            if ((!stopped) && (frameBitmap != null) && (!frameBitmap.isRecycled())) {
                mouseImage.setVisibility(View.GONE);
                highlightView.setBitmap(frameBitmap);
            } else if ((mouseImage.getVisibility() == View.VISIBLE) && (!slidePadEnabled && slideMode)
                    && (!stopped)) {
                Rect desFrame = new Rect();
                keyBackground.getHitRect(desFrame);
                highlightView.setBounds(desFrame);
                // A width of 0 means the image has not been laid out yet, so it is measured to get
                // a usable size.
                if (mouseImage.getWidth() == 0) {
                    mouseImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                }
                // Centres the mouse image in the key background's rectangle: a 400 px wide
                // rectangle and a 100 px wide image move left by (400 - 100) / 2 = 150.
                desFrame.left += (desFrame.width() - mouseImage.getMeasuredWidth()) / 2;
                desFrame.top += (desFrame.height() - mouseImage.getMeasuredHeight()) / 2;
                desFrame.right = desFrame.left + mouseImage.getMeasuredWidth();
                desFrame.bottom = desFrame.top + mouseImage.getMeasuredHeight();
                highlightView.setBitmap(mouseImage, desFrame);
                mouseImage.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a 50-byte request: five big-endian ints at offsets 0 to 16 (26, 0, 0, the payload
     * length 12, 0), the ASCII text at offset 20, and zero padding to the end. It then sends this
     * to the device address on UDP port 48689. Lookup or send failures are only logged.
     */
    void requestScreenCap(DatagramSocket socket) {
        byte[] data = "getScreenCap".getBytes();
        byte[] out = new byte[50];
        writeInt(out, 0, 26);
        writeInt(out, 4, 0);
        writeInt(out, 8, 0);
        writeInt(out, 12, data.length);

        writeInt(out, 16, 0);
        System.arraycopy(data, 0, out, 20, data.length);
        try {
            DatagramPacket packet = new DatagramPacket(out, out.length, InetAddress.getByName(app.getDeviceIp()), 48689);
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores value most significant byte first, so 26 becomes 00 00 00 1A. Incrementing offset
     * changes only the local copy.
     */
    static void writeInt(byte[] buf, int offset, int value) {
        buf[offset++] = (byte) (value >> 24 & 0xFF);
        buf[offset++] = (byte) (value >> 16 & 0xFF);
        buf[offset++] = (byte) (value >> 8 & 0xFF);
        buf[offset++] = (byte) (value & 0xFF);
    }

    private void startDecodeThread() {
        decodeThread = new Thread(new ScreenDecoder(this));
        decodeThread.start();
    }

    /**
     * Makes the socket only on the first start: a 100 ms receive timeout lets the receiver loop
     * check stopped regularly, the receive buffer is doubled, and one capture request goes out at
     * once. If creation fails, socket stays null and the receiver returns immediately.
     */
    private void startReceiveThread() {
        if (socket == null) {
            try {
                socket = new DatagramSocket();
                socket.setSoTimeout(100);
                socket.setReceiveBufferSize(2 * socket.getReceiveBufferSize());
                requestScreenCap(socket);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        receiveThread = new Thread(new UdpReceiver(this));
        receiveThread.start();
    }

    private void stopDecodeThread() {
        if (decodeThread != null) {
            // Setting stopped before the interrupt matters: the interrupt ends a blocking take in
            // the decoder, then the loop sees the flag and exits, which join waits for.
            stopped = true;
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    private void stopReceiveThread() {
        if (receiveThread != null) {
            stopped = true;
            // The receiver is not woken by the interrupt; it exits once its current receive times
            // out, which is waited for, so a resume right after cannot clear stopped before it.
            receiveThread.interrupt();
            try {
                receiveThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Mode and sensitivity are reset only without a mirror launch, because onCreate has already
     * set mode 1 and sensitivity 1 for one. New TouchPadController objects are built for the three
     * pad views with the current controller, which is why this runs again after a reconnect.
     */
    void bindTouchPads() {
        if (!startedFromMirror) {
            this.controller.setMode(0);
            this.controller.setSensitivity(1.5F, 1.5F);
        }
        new TouchPadController(
                findViewById(R.id.touch_pad),
                this.controller);
        new TouchPadController(
                findViewById(R.id.slide_pad),
                this.controller);

        new TouchPadController(
                findViewById(R.id.full_touchPad_mouse),
                this.controller);
    }

    @Override
    public void onKeyPressed(KeyCodeView keyView) {
        int keyCode = keyView.getKeyCode();
        if (this.controller != null) {
            this.controller.sendKey(keyCode);
        }
    }

    @Override
    public void onKeyReleased(KeyCodeView keyView) {
    }

    /**
     * Starts the given activity class with an explicit intent; the keyboard and apps helper
     * buttons use it.
     */
    protected void openActivity(Class<?> aClass) {
        Intent intent = new Intent(this, aClass);
        startActivity(intent);
    }

    /**
     * Does nothing unless the slide pad is enabled. stopped is cleared before the threads start,
     * or both loops would exit on their first check.
     */
    void resumeStreaming() {
        if (!this.slidePadEnabled) {
            return;
        }
        stopped = false;
        startReceiveThread();
        startDecodeThread();
    }

    /**
     * Blocks until both threads have ended; the receiver may take up to one 100 ms receive timeout
     * to notice.
     */
    void pauseStreaming() {
        stopped = true;
        stopReceiveThread();
        stopDecodeThread();
    }

    @Override
    public void finish() {
        finishing = true;
        // Sends action 0 twice, 100 ms apart, then stops streaming before the activity closes.
        this.controller.sendAction(0);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.controller.sendAction(0);
        pauseStreaming();
        // For a main launch the app's connection and current file are cleared, after a further 30
        // ms pause.
        if ((getIntent().getAction() != null) && (getIntent().getAction().equals(Intent.ACTION_MAIN))) {
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            app.setConnection(null, null, 0);
            app.setCurrentFile(null);
        }
        if (this.vibrator != null) {
            this.vibrator.cancel();
        }
        // The socket is closed only after pauseStreaming has joined the receiver, so no thread is
        // still reading from it.
        if (socket != null) {
            socket.disconnect();
            socket.close();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 20 is the FindDeviceActivity started in onCreate. On success, the old socket's
        // streams and the socket itself are closed in separate try blocks, so one failure does not
        // skip the rest. A new TCP connection follows, with a 3 s connect timeout and a 6.5 s read
        // timeout, using port 2012 when the extra is missing. A cancel finishes the activity.
        if ((requestCode == 20) && (resultCode == RESULT_OK)) {
            int port = intent.getIntExtra("devicePort", 2012);
            String ip = intent.getStringExtra("deviceIp");
            Socket oldSocket = this.app.getSocket();
            if (oldSocket != null) {
                try {
                    oldSocket.getOutputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    oldSocket.getInputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    oldSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With an empty ip the old socket stays closed and no new one is made.
            if (!TextUtils.isEmpty(ip)) {
                try {
                    Socket newSocket = new Socket();
                    newSocket.connect(new InetSocketAddress(InetAddress.getByName(ip), port), 3000);
                    newSocket.setSoTimeout(6500);
                    // The controller is rebuilt only after setConnection and handed to fresh touch
                    // pads; any connect failure skips these lines and leaves the previous
                    // controller in place.
                    this.app.setConnection(newSocket, ip, port);
                    this.controller = new RemoteController(this.app);
                    bindTouchPads();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    // device did not answer in time; stay unconnected
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if ((requestCode == 20) && (resultCode == RESULT_CANCELED)) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only slide mode follows rotation. Landscape shows the landscape bar and portrait the
        // portrait layout; sensitivity resets to 1.0 either way.
        if (slideMode) {
            controller.setSensitivity(1.0F, 1.0F);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.landBottomLayout.setVisibility(View.VISIBLE);
                this.portraitLayout.setVisibility(View.GONE);
                this.portraitNextButton.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.landBottomLayout.setVisibility(View.GONE);
                this.portraitLayout.setVisibility(View.VISIBLE);
                this.portraitNextButton.setVisibility(View.VISIBLE);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_touchpad_top);
        this.app = ((ContextApp) getApplication());
        this.vibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        // Bit 0 of the hex number after sn=0x enables the slide pad: sn=0x1F gives 31, which is
        // odd, so the pad is enabled. No match leaves it false. The number ends at the first
        // character that is not hex, and only its low 32 bits count.
        String info = this.app.getDeviceInfo();
        if (!TextUtils.isEmpty(info)) {
            Pattern pattern = Pattern.compile("sn=0x([0-9a-fA-F]+)");
            Matcher matcher = pattern.matcher(info);
            if (matcher.find()) {
                String sn = matcher.group(1);
                int snValue = new BigInteger(sn, 16).intValue();
                if ((snValue & 0x1) == 1) {
                    this.slidePadEnabled = true;
                } else {
                    this.slidePadEnabled = false;
                }
            }
        }

        // Made before streaming can start in onResume, so the listener and decoder always find a
        // queue.
        frameQueue = new ArrayBlockingQueue(2);

        packetDispatcher.setListener(new FrameQueueListener(this));
        // A main launch asks FindDeviceActivity for a device; the answer arrives in
        // onActivityResult under request code 20.
        if ((getIntent().getAction() != null) && (getIntent().getAction().equals(Intent.ACTION_MAIN))) {
            Intent intent = new Intent("com.belnenex.CONTROLPANE");
            intent.setClass(this, FindDeviceActivity.class);
            startActivityForResult(intent, 20);
        }
        // Built from the app's current connection so the buttons work at once; replaced after a
        // successful connection.
        this.controller = new RemoteController(this.app);

        this.highlightView = ((HighlightView) findViewById(R.id.HighlightView));
        LayoutInflater inflater = LayoutInflater.from(this);
        SlidingLayout slider = ((SlidingLayout) findViewById(R.id.slider));
        slider.addView(inflater.inflate(R.layout.subview_touchpad, null), 0);
        slider.addView(inflater.inflate(R.layout.subview_slidepad, null), 1);
        slider.setCurrentScreen(0);

        Button nextButton = (Button) findViewById(R.id.button_next_page);
        Button keyboardButton = (Button) findViewById(R.id.button_keyboard);
        Button shortcutsButton = (Button) findViewById(R.id.button_shortcuts);
        Button menuButton = (Button) findViewById(R.id.button_menu);
        menuButton.setOnClickListener(new MenuClickListener(this));
        this.landNextButton = ((ImageButton) findViewById(R.id.land_button_next));
        this.landKeyboardButton = ((ImageButton) findViewById(R.id.land_button_keyboard));
        ImageButton homeBtn = (ImageButton) findViewById(R.id.land_home);
        ImageButton backBtn = (ImageButton) findViewById(R.id.land_back);
        this.landBottomLayout = ((LinearLayout) findViewById(R.id.bottom_landlayout));
        this.portraitLayout = ((LinearLayout) findViewById(R.id.portraid_layout));
        this.mouseImage = (ImageView) findViewById(R.id.full_touchPad_mouse);
        this.keyBackground = ((RelativeLayout) findViewById(R.id.key_bg));
        // Lays out the keys on every draw pass, scaled to the measured size of this background.
        this.keyBackground.getViewTreeObserver().addOnPreDrawListener(new KeyLayoutListener(this));
        this.slideMode = false;
        this.touchPadArrow = (ImageView) findViewById(R.id.touch_pad_arrow);
        nextButton.setOnClickListener(new ModeToggleListener(this, nextButton));
        keyboardButton.setOnClickListener(new KeyboardClickListener(this));
        shortcutsButton.setOnClickListener(new AppsHelperClickListener(this));
        this.portraitNextButton = ((ImageButton) findViewById(R.id.portraid_button_next));
        this.flipper = ((ViewFlipper) findViewById(R.id.details));
        this.portraitNextButton.setOnClickListener(new PortraitSwitchListener(this));
        this.landNextButton.setOnClickListener(new BackClickListener(this));
        this.landKeyboardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(KeyboardActivity.class);
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.sendKey(KeyEvent.KEYCODE_BACK);
            }
        });
        homeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.sendKey(KeyEvent.KEYCODE_HOME);
            }
        });

        // Portrait is requested first; a mirror launch then overrides it with landscape and enters
        // slide mode with sensitivity 1.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        startedFromMirror = getIntent().getBooleanExtra("startMirror", false);
        if (startedFromMirror) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            flipper.showNext();
            controller.setSensitivity(1, 1);
            controller.setMode(1);
            slideMode = true;
            this.landBottomLayout.setVisibility(View.VISIBLE);
            this.portraitLayout.setVisibility(View.GONE);
            this.portraitNextButton.setVisibility(View.GONE);
            if (slidePadEnabled) {
                View slideArrow = findViewById(R.id.slide_pad_arrow);
                slideArrow.setVisibility(View.GONE);
            }
        }
        // Runs last, so startedFromMirror is already set when bindTouchPads reads it.
        bindTouchPads();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are sent to the device and consumed, so the phone does not act on them.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (this.controller != null) {
                this.controller.sendKey(keyCode);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Streaming threads run only in slide mode, so only then are they stopped.
        if (slideMode) {
            pauseStreaming();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Pausing first joins any threads still running; resume then starts new ones only when the
        // slide pad is enabled.
        if (slideMode) {
            pauseStreaming();
            resumeStreaming();
        }
        super.onResume();
    }
}
