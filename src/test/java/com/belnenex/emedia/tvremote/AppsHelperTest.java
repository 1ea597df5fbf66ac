/*
 * Robolectric tests of the app shortcut screen opened from the remote. They cover listing the TV's
 * apps, starting one, uninstalling one after confirmation and refreshing, and the toast shown when
 * the TV never answers. They also check how AppsInfoCache validates and parses a length-prefixed
 * app list. Messages the TV side received are checked through the Host class rule with await and
 * printed. Each test starts with the cache deleted, so the first open of the helper has to ask the
 * TV.
 */
package com.belnenex.emedia.tvremote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenex.emedia.Host;
import com.belnenex.emedia.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppsHelperTest {
    @ClassRule
    public static final Host tv = new Host();

    @Before
    public void noCache() {
        // Marked mounted first, so the cache code finds external storage available under
        // Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AppsInfoCache().deleteIpCache();
    }

    static AppsHelperActivity open(RemoteMainActivity remote) throws Exception {
        remote.findViewById(R.id.button_shortcuts).performClick();
        return Host.follow(remote);
    }

    static void longPress(AppsHelperActivity helper, int button) {
        GridView grid = (GridView) helper.findViewById(R.id.GridView);
        // Long-clicks the first grid item through its listener, then presses the given button of
        // the dialog that appears.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void theHelperListsStartsAndUninstallsTheTvsAppsFromItsCacheOrTheTv() throws Exception {
        RemoteMainActivity remote = tv.open(R.id.layout_key_mouse);
        AppsHelperActivity helper = open(remote);
        tv.await("getAppsInfo");
        // The list arrives after the request is answered, so the count is polled rather than read
        // once.
        Host.until(() -> helper.adapter.getCount() == 3);
        View first = helper.adapter.getView(0, null, null);
        assertEquals("Browser", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.icon)).getDrawable());
        ((GridView) helper.findViewById(R.id.GridView)).performItemClick(null, 0, 0);
        // Clicking item 0 must send STARTAPPEVNET with the first app's package.
        tv.await("STARTAPPEVNET com.tv.browser");

        AppsHelperActivity again = open(remote);
        // No wait here: the second open must already hold the three apps, and the assertion below
        // shows the TV was not asked again, so they come from the cache.
        assertEquals(3, again.adapter.getCount());
        // The long-press dialog asks to uninstall the first app; the negative button must send
        // nothing to the TV.
        longPress(again, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(again.getString(R.string.uninstall_tip, "Browser"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(tv.printed("getAppsInfo") || tv.printed("uninstallApp"));
        longPress(again, AlertDialog.BUTTON_POSITIVE);
        tv.await("uninstallApp com.tv.browser");
        // Menu item 0 must request the list again; after the uninstall two apps remain, Music
        // first.
        shadowOf(again).clickMenuItem(0);
        tv.await("getAppsInfo");
        Host.until(() -> again.adapter.getCount() == 2);
        assertEquals("Music", ((AppInfo) again.adapter.getItem(0)).appName);
    }

    @Test
    public void withNoAnswerFromTheTvTheNetworkUnavailableToastShows() throws Exception {
        // Port 0 takes any free port; the socket never accepts or replies, so the phone connects
        // but no answer ever comes.
        ServerSocket silent = new ServerSocket(0);
        Host.app().setConnection(new Socket("127.0.0.1", silent.getLocalPort()), "127.0.0.1", 0);
        AppsHelperActivity helper = Robolectric.buildActivity(AppsHelperActivity.class).setup().get();
        Host.until(() -> helper.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        silent.close();
    }

    static void field(ByteBuffer list, byte[] data) {
        list.putInt(data.length).put(data);
    }

    @Test
    public void theCacheTakesWholeListsOnlyAndKeepsTheAppsBeforeACutOne() {
        // Starts with a zero placeholder for the total length, which is filled in once the records
        // are written.
        ByteBuffer list = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN).putInt(0);
        // Each app takes three 5-byte name fields (a 4-byte length plus one letter), an 8-byte
        // version field holding 2 and a 7-byte icon field, 30 bytes in all; two apps plus the
        // header make 64.
        for (String app : new String[] { "A", "B" }) {
            for (int i = 0; i < 3; i++)
                field(list, app.getBytes());
            field(list, new byte[] { 2, 0, 0, 0 });
            field(list, new byte[] { 9, 9, 9 });
        }
        byte[] whole = Arrays.copyOf(list.putInt(0, list.position()).array(), list.position());
        AppsInfoCache cache = new AppsInfoCache();
        assertTrue(cache.isValid(whole));
        // Dropping 2 bytes cuts into B's icon, so the data falls short of the 64 bytes its header
        // states and must be rejected, while parsing still keeps A, the app before the cut, with
        // version 2.
        byte[] cut = Arrays.copyOf(whole, whole.length - 2);
        assertFalse(cache.isValid(cut));
        cache.parseEntries(cut);
        assertEquals(1, cache.entries.size());
        assertEquals(2, ((AppInfo) cache.entries.get(0)).versionCode);
    }
}
