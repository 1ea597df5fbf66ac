/*
 * Drives the device screens against the TvStandIn process that Host runs for the whole class, and
 * checks each screen by the lines that process prints. Wi-Fi goes through Robolectric's shadow
 * WifiManager, first with no scan results, then with two, joining the second with a typed
 * password. The gyroscope and camera tests feed a sensor event and a preview frame straight into
 * the screens. Screen sharing is checked without root, then by starting ScreenCapService directly.
 */
package com.belnenex.emedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.widget.EditText;

import com.belnenex.emylive.EMyLiveActivity;
import com.belnenex.emylive.EMyLiveActivity9;
import com.belnenex.escreen.ScreenCapService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.Arrays;

/** The screens that use the phone's devices: Wi-Fi, gyroscope, camera and, with root, the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
    @ClassRule
    public static final Host tv = new Host();

    @Test
    public void theWifiScreenOpensWithNoNetworksAndJoinsTheTappedOneThenTheFinderOpens() throws Exception {
        WifiManager wifi = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
        MainActivity main = tv.connectedMain();
        shadowOf(main).clickMenuItem(R.id.ewifi);
        // The first tap comes before any scan results are set, so the list must be empty.
        assertEquals(0, ((AutoConnectWifiActivity) Host.follow(main)).getListAdapter().getCount());
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "0:1", "", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "0:2", "", -60, 2437)));
        // The screen reads the scan results when it is created, so a second tap and a second
        // follow are needed to see the two networks.
        shadowOf(main).clickMenuItem(R.id.ewifi);
        AutoConnectWifiActivity screen = Host.follow(main);
        assertEquals("Cafe", screen.getListAdapter().getItem(1));
        ((EditText) screen.findViewById(R.id.wifi_password)).setText("secret");
        shadowOf(screen.getListView()).performItemClick(1);
        // getLastEnabledNetwork().first is the id of the network the screen enabled; SSID and key
        // are held in quotes, as WifiConfiguration stores text values.
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"Cafe\"", joined.SSID);
        assertEquals("\"secret\"", joined.preSharedKey);
        // Hands the Wi-Fi screen's result back to main, which must then start the finder.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        assertTrue(Host.follow(main) instanceof FindDeviceActivity);
    }

    @Test
    public void theAirMouseMovesThePointerWithTheGyroscopeAndClicks() throws Exception {
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        AirMouseActivity air = tv.open(R.id.layout_air_mouse);
        // The three values are the gyroscope's axis rates; the test pins only the line the TV must
        // print for them.
        SensorEvent turn = SensorEventBuilder.newBuilder(gyroscope, new float[] { 0.5f, 0, -1f }).build();
        shadowOf(sensors).sendSensorEventToListeners(turn);
        tv.await("mouseMove 0 20 -10");
        air.findViewById(R.id.air_click).performClick();
        // await looks only after its last match, so the press (action 1) must be printed before
        // the release (action 0).
        tv.await("mouseAction 1");
        tv.await("mouseAction 0");
    }

    @Test
    public void theLiveScreenSendsCameraFramesThatTheTvCanRead() throws Exception {
        EMyLiveActivity live = tv.open(R.id.layout_emylive);
        assertTrue(live instanceof EMyLiveActivity9);
        // Calls the SurfaceHolder callback by hand, since no surface gets created under
        // Robolectric.
        live.surfaceCreated(((SurfaceView) live.findViewById(R.id.camera_preview)).getHolder());
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame holds width*height luma bytes plus half as many chroma bytes, e.g.
        // 640x480 gives 460800; only its size shows in the printed line.
        live.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        // The printed line ends with the frame size, which ties the TV's line to the camera's
        // preview size.
        assertTrue(tv.await("frame ").endsWith(" " + size.width + "x" + size.height));
    }

    @Test
    public void screenShareNeedsRootAndSendsTheScreenUntilTheConnectionEnds() throws Exception {
        MainActivity main = tv.connectedMain();
        shadowOf(Host.app()).clearStartedServices();
        // Robolectric gives no root, so tapping screen sharing must show the no-root dialog and
        // start no service.
        main.findViewById(R.id.layout_escreen).performClick();
        assertEquals(main.getString(R.string.no_root_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        // Starts the capture service directly to get past the root check; the TV must then report
        // 64x48 frames.
        ScreenCapService service = Robolectric.buildService(ScreenCapService.class).create().startCommand(0, 1).get();
        assertTrue(tv.await("frame ").endsWith(" 64x48"));
        main.finish();
        // Finishing main ends the connection, and the service must then stop itself within until's
        // 15 s.
        Host.until(() -> shadowOf(service).isStoppedBySelf());
    }
}
