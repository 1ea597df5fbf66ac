/*
 * Robolectric tests that drive RemoteMainActivity and KeyboardActivity and check, through the Host
 * class rule, which messages reach the TV. They cover pad moves and taps, key buttons, hardware
 * volume keys, the mode switch, screen mirroring, choosing a TV when launched as the main
 * activity, and typed text. Gestures are synthetic MotionEvents built by touch, and drag performs
 * one fixed swipe whose expected message differs by mode.
 */
package com.belnenex.emedia.tvremote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnenex.emedia.FindDeviceActivity;
import com.belnenex.emedia.Host;
import com.belnenex.emedia.MainActivity;
import com.belnenex.emedia.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    @ClassRule
    public static final Host tv = new Host();

    static void touch(View view, int action, float x, float y) {
        // Down time is 0 and only the up event is stamped 100 ms later, so every gesture lasts the
        // same fixed time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, action == MotionEvent.ACTION_UP ? 100 : 0, action, x, y, 0));
    }

    static void drag(View pad) {
        // A swipe of (10, 20) pixels; in touch mode the TV must get mouseMove 0 15 30, each delta
        // times 1.5.
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 20, 30);
        touch(pad, MotionEvent.ACTION_UP, 20, 30);
    }

    @Test
    public void thePadKeysAndButtonsReachTheTv() throws Exception {
        RemoteMainActivity remote = tv.open(R.id.layout_key_mouse);
        View pad = remote.findViewById(R.id.touch_pad);
        drag(pad);
        tv.await("mouseMove 0 15 30");
        // A tap at one point must send a press, mouseAction 1, then a release, mouseAction 0.
        touch(pad, MotionEvent.ACTION_DOWN, 5, 5);
        touch(pad, MotionEvent.ACTION_UP, 5, 5);
        tv.await("mouseAction 1");
        tv.await("mouseAction 0");
        int[] keys = { R.id.key_back, R.id.key_up, R.id.key_home, R.id.key_left, R.id.key_ok, R.id.key_right,
                R.id.vol_p, R.id.key_down, R.id.vol_m };
        // Each key button is given only a down touch, which must be enough to send its key.
        for (int key : keys)
            touch(remote.findViewById(key), MotionEvent.ACTION_DOWN, 1, 1);
        // Android key codes in button order: back 4, up 19, home 3, left 21, centre 23, right 22,
        // volume up 24, down 20, volume down 25.
        for (String code : "4 19 3 21 23 22 24 20 25".split(" "))
            tv.await("keyEvent " + code);
        remote.findViewById(R.id.button_menu).performClick();
        tv.await("keyEvent 82");
        remote.findViewById(R.id.land_back).performClick();
        tv.await("keyEvent 4");
        remote.findViewById(R.id.land_home).performClick();
        tv.await("keyEvent 3");
        // A hardware volume key must be consumed, returning true, and forwarded with its own code.
        assertTrue(remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_UP)));
        tv.await("keyEvent 24");
        remote.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_DOWN));
        tv.await("keyEvent 25");
    }

    @Test
    public void theModeButtonSwitchesTouchAndSlideMode() throws Exception {
        RemoteMainActivity remote = tv.open(R.id.layout_key_mouse);
        Button mode = (Button) remote.findViewById(R.id.button_next_page);
        View pad = remote.findViewById(R.id.touch_pad);
        // The first click switches to slide mode, where the same swipe must send mouseMove 1 10
        // 40; a second click restores touch mode and its 0 15 30.
        mode.performClick();
        assertEquals(remote.getString(R.string.function_mode0), mode.getText().toString());
        assertEquals(R.drawable.slide_icon, shadowOf(remote.touchPadArrow.getDrawable()).getCreatedFromResId());
        drag(pad);
        tv.await("mouseMove 1 10 40");
        mode.performClick();
        assertEquals(remote.getString(R.string.function_mode1), mode.getText().toString());
        assertEquals(R.drawable.touchpad_icon, shadowOf(remote.touchPadArrow.getDrawable()).getCreatedFromResId());
        drag(pad);
        tv.await("mouseMove 0 15 30");
    }

    static boolean streaming() {
        // Scans every live thread's stack for a class whose name ends in UdpReceiver or
        // ScreenDecoder, telling whether any thread is still inside one.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().endsWith("UdpReceiver") || frame.getClassName().endsWith("ScreenDecoder"))
                    return true;
        return false;
    }

    @Test
    public void theMirrorDrawsTheTvsScreenUntilItCloses() throws Exception {
        MainActivity main = tv.connectedMain();
        Host.app().setDeviceInfo("sn=0x80000001");
        main.findViewById(R.id.layout_mirror_tv).performClick();
        RemoteMainActivity remote = Host.follow(main);
        // The mouse image being hidden is taken as the sign that mirroring has started; the frame
        // bitmap must then be 320 pixels wide.
        Host.until(() -> remote.mouseImage.getVisibility() == View.GONE);
        assertEquals(320, remote.frameBitmap.getWidth());
        assertTrue(streaming());
        remote.finish();
        // Polling after finish proves that those threads end with the activity.
        Host.until(() -> !streaming());
    }

    @Test
    public void launchedAsMainItAsksForATvAndConnectsOrClosesWhenCancelled() throws Exception {
        Host.serve(false);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // Started with a bare ACTION_MAIN intent, the remote has no TV yet and must open
        // FindDeviceActivity.
        RemoteMainActivity remote = Robolectric.buildActivity(RemoteMainActivity.class, launch).setup().get();
        FindDeviceActivity finder = Host.follow(remote);
        Host.until(() -> finder.getListAdapter().getCount() == 1);
        shadowOf(finder.getListView()).performItemClick(0);
        // Robolectric does not pass results between activities itself, so the finder's result is
        // handed back to the remote by hand.
        shadowOf(remote).receiveResult(finder.getIntent(), Activity.RESULT_OK, shadowOf(finder).getResultIntent());
        // A menu key reaching the TV shows the remote is connected to the chosen device.
        remote.findViewById(R.id.button_menu).performClick();
        tv.await("keyEvent 82");
        RemoteMainActivity cancelled = Robolectric.buildActivity(RemoteMainActivity.class, launch).setup().get();
        // A cancelled search must close the remote.
        shadowOf(cancelled).receiveResult(Host.follow(cancelled).getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void theKeyboardSendsTextCorrectionsDeletionsAndEnterButNotItsOwnClearing() throws Exception {
        RemoteMainActivity remote = tv.open(R.id.layout_key_mouse);
        remote.findViewById(R.id.button_keyboard).performClick();
        KeyboardActivity keyboard = Host.follow(remote);
        EditText text = (EditText) keyboard.findViewById(R.id.text_feedback_chars);
        // Expected trace: appending hi sends inputText hi; replacing it with ho sends one delete
        // and the new o, keeping the shared h; deleting both letters sends two deletes; x goes as
        // text.
        text.append("hi");
        text.getText().replace(0, 2, "ho");
        text.getText().delete(0, 2);
        text.append("x");
        // The expected list has no deletion between x and y, so whatever the field does during
        // this 1600 ms pause must not reach the TV.
        Host.idle(1600);
        text.append("y");
        // The delete press and release together must yield one keyEvent 67; Enter's up event alone
        // yields 66 and must close the keyboard.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        for (String line : ("inputText hi,keyEvent 67,inputText o,keyEvent 67,keyEvent 67,inputText x,"
                + "inputText y,keyEvent 67,keyEvent 66").split(","))
            assertEquals(line, tv.await(""));
        assertTrue(keyboard.isFinishing());
    }
}
