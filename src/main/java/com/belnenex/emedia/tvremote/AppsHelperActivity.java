/*
 * Shows the TV's installed apps in a grid and sends start and uninstall commands over the
 * application's shared socket. At creation it uses the cached list if the saved IP matches the
 * current host. Otherwise it shows a progress dialog and starts a ConnectThread, which is given
 * the socket. readResponse accumulates a length-prefixed reply, checks it, parses it into
 * sessionCache entries and saves both the data and the host IP for next time. Commands are a name
 * line and an argument line followed by an empty line, all CRLF-terminated.
 */
package com.belnenex.emedia.tvremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.belnenex.emedia.ContextApp;
import com.belnenex.emedia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 应用助手.
 */
public class AppsHelperActivity extends Activity {
    // ~ Instance fields
    // --------------------------------------------------------

    private GridView gridView;
    private ContextApp app;
    private Socket socket;

    private ConnectThread connectThread = null;

    AppsAdapter adapter;
    Handler handler;
    ProgressDialog progressDialog;
    private final int modeSearch = 1;
    private final int modeRefresh = 2;
    private final int modeIdle = 0;

    int pendingCount = 0;

    /**
     * Reused across readResponse calls and reset at the start of each one.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    AppsInfoCache sessionCache = new AppsInfoCache();

    // ~ Methods
    // ----------------------------------------------------------------

    Bitmap decodeIcon(byte[] data) {
        Bitmap bitmap = null;
        // An empty array yields a null bitmap.
        if (0 != data.length) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        return bitmap;
    }

    /**
     * 发送卸载命令
     *
     * @param pkgName 待卸载的应用包名
     */
    void sendUninstall(String pkgName) {
        try {
            if (null != socket) {
                // The blank line after the argument terminates the command.
                String message = "uninstallApp\r\n" + pkgName + "\r\n\r\n";
                socket.getOutputStream().write(message.getBytes());

                socket.getOutputStream().flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showUninstallDialog(byte[] icon, String appName, String pkgName) {
        Bitmap bitmap = decodeIcon(icon);

        // The bitmap can be null when the icon bytes are empty.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(drawable)
                .setTitle(appName)
                .setMessage(
                        String.format(getString(R.string.uninstall_tip),
                                appName))
                .setPositiveButton(R.string.yes,
                        new ConfirmUninstallListener(this, pkgName))
                .setNegativeButton(R.string.cancel, new CancelListener(this));
        builder.create().show();
    }

    final void sendStartApp(String appName) {
        try {
            if (null != socket) {
                String message = "STARTAPPEVNET\r\n" + appName + "\r\n\r\n";
                socket.getOutputStream().write(message.getBytes());

                socket.getOutputStream().flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始获取应用列表的线程
     */
    final void connect() {
        try {
            // Each call starts a new ConnectThread over the same socket; only the most recent one
            // is kept for interruption in finish().
            connectThread = new ConnectThread(this, socket);
            connectThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getText(R.string.network_unavailable), Toast.LENGTH_LONG)
                    .show();

            finish();
        }
    }

    boolean verifyCachedSession() {
        byte[] contents = sessionCache.readIpCache();
        if (null != contents) {
            String ipString = new String(contents);

            // The cache is used only when the saved IP matches the current host and the saved data
            // passes isValid.
            if (socket.getInetAddress().getHostAddress()
                    .equalsIgnoreCase(ipString)) {
                byte[] dataCache = sessionCache.readDataCache();
                if (null != dataCache && sessionCache.isValid(dataCache)) {
                    sessionCache.parseEntries(dataCache);
                    return true;
                }
            }
        }

        return false;
    }

    boolean readResponse(Socket remoteSocket) {
        byte[] chunk = new byte[4 * 1024];
        this.buffer.reset();
        // Entries are cleared first, so a failed read or invalid reply leaves an empty list.
        this.sessionCache.entries.clear();

        int readSize = 0;
        int available = 0;

        try {
            do {
                readSize = remoteSocket.getInputStream().read(chunk);
                if (-1 == readSize) {
                    break;
                }

                this.buffer.write(chunk, 0, readSize);
                available += readSize;
            } while (available < AppsInfoCache.readInt(this.buffer.toByteArray(), 0));
        } catch (Exception e) {
            Log.e("luoxiangbin", "exception happened");
            e.printStackTrace();
            return false;
        }

        // The reply is persisted only after it passes validation, so verifyCachedSession never
        // sees data that failed isValid here.
        if (sessionCache.isValid(this.buffer.toByteArray())) {
            sessionCache.parseEntries(this.buffer.toByteArray());
            sessionCache.writeDataCache(this.buffer.toByteArray());
            sessionCache.writeIpCache(this.socket.getInetAddress()
                    .getHostAddress().getBytes());
            return true;
        }

        return false;
    }

    /**
     * 抽取，去除缓存数据
     */
    void drainSocket() {
        if (null != app.getSocket()) {
            byte[] data = new byte[1024];

            try {
                // Reads and discards data until a read throws, such as the 500 ms timeout when
                // nothing more arrives.
                for (;;) {
                    app.getSocket().setSoTimeout(500);
                    app.getSocket().getInputStream().read(data);
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void finish() {
        // Stops a fetch still in progress so it does not outlive the activity.
        if (null != connectThread) {
            connectThread.interrupt();
        }

        super.finish();
    }

    @Override
    public void onAttachedToWindow() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (ContextApp) getApplication();
        socket = app.getSocket();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Searchloading));
        progressDialog.setCanceledOnTouchOutside(false);
        setContentView(R.layout.gridview);

        // Without a connected socket there is nothing to query, so the activity closes at once.
        if (null == socket) {
            finish();
        } else {
            gridView = (GridView) findViewById(R.id.GridView);

            adapter = new AppsAdapter(this, sessionCache, this);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new ItemClickListener(this));
            gridView.setOnItemLongClickListener(new ItemLongClickListener(this));

            handler = new UiHandler(this);

            // A valid cache sends message 1 straight to the UiHandler with no network round trip.
            if (verifyCachedSession()) {
                handler.sendEmptyMessage(1);
            } else {
                progressDialog.show();
                connect();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Creates a "Refresh app list" item in the options menu
        menu.add(0, 0, 0, R.string.refresh_app_list);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh always fetches over the network and bypasses the cache check.
            case 0: {
                progressDialog.show();
                connect();
            }

            break;
        }

        return true;
    }
}
