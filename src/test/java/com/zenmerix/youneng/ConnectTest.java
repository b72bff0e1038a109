/*
 * Drives ConnectAt, started with isFirst=1, through Robolectric's Bluetooth shadows and
 * broadcasts. It checks the device dialog's two lists, connecting by tap or on its own with the
 * last address, failure and retry, and the watch that reconnects after Bluetooth comes back or the
 * link drops. It also covers a device without Bluetooth and the screen's other exits.
 * RefusingSocket, used only where @Config installs it, reads the static refuse flag, so a test can
 * make connections fail and then succeed without rebuilding anything. The static helpers and
 * ADDRESS are also used by other tests in the package: start builds the screen, row and state read
 * what it shows.
 */
package com.zenmerix.youneng;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.youneng.device.Dispenser;
import com.zenmerix.youneng.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connect screen (job 5), started as LoginAt starts it. */
public class ConnectTest extends AppTestBase {
    /**
     * The address that the tests register as the bonded dispenser. The tests here and in
     * ColorTubeTest connect to it.
     */
    static final String ADDRESS = "98:D3:31:00:00:01";

    /**
     * This field is static because Robolectric creates the shadow and the test cannot reach the
     * instance. It is read on every connect and keeps its value until a test changes it.
     */
    static boolean refuse;

    /** A dispenser out of reach while refuse is set: its socket does not connect. */
    @Implements(BluetoothSocket.class)
    public static class RefusingSocket extends ShadowBluetoothSocket {
        @Implementation
        protected void connect() throws IOException {
            // Throws the same checked IOException that a real failed connect throws, so the screen
            // runs its failure path.
            if (refuse) throw new IOException("refused");
            super.connect();
        }
    }

    static ConnectAt start() {
        return Robolectric.buildActivity(ConnectAt.class, new Intent().putExtra("isFirst", 1)).setup().get();
    }

    static String row(ListView list, int i) {
        View v = list.getChildAt(i);
        // Returns a row as "name status": the two text views joined by one space.
        return ((TextView) v.findViewById(R.id.nameText)).getText() + " " + ((TextView) v.findViewById(R.id.statusText)).getText();
    }

    static String state(ConnectAt at) {
        return ((TextView) at.findViewById(R.id.tv_connectstate)).getText().toString();
    }

    @Test
    public void tapDeviceConnectsThenUseOpensMainScreenIdle() throws Exception {
        Dispenser.registerBonded(ADDRESS);
        ConnectAt at = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView mine = dialog.findViewById(R.id.myBluetooth), other = dialog.findViewById(R.id.otherBluetooth);
        // A device that is found by discovery but is not bonded. The found broadcast, followed by
        // the end-of-discovery broadcast, should place it in the other list only.
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(phone).setName("Phone");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        waitFor(() -> other.getChildCount() == 1);
        assertEquals("Phone 未连接", row(other, 0));
        for (ListView list : new ListView[] {mine, other}) { // each row fits its list, the button below shows
            assertTrue(list.getChildAt(0).getHeight() > 0 && list.getChildAt(0).getBottom() <= list.getHeight());
        }
        assertTrue(dialog.findViewById(R.id.confirmBtn).getHeight() > 0);
        // The connection status line stays hidden while nothing is connecting.
        assertEquals(View.GONE, dialog.findViewById(R.id.connectStatusText).getVisibility());
        assertEquals("HC-05 未连接", row(mine, 0));
        click(at, R.id.tv_connectuse);
        // A null next intent means "use" started nothing while no device was connected.
        assertNull(nextStarted(at));// not connected: "use" does nothing

        // Tapping the bonded row starts the connection; the row's status and the screen's state
        // text both change once it succeeds.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        waitFor(() -> "HC-05 已连接".equals(row(mine, 0)));
        assertEquals("已连接设备：HC-05", state(at));
        assertTrue(app.getBluetoothSocket().isConnected());
        assertEquals(ADDRESS, app.getLastDeviceAddress());// connected by itself next time
        // The confirm button closes the dialog before "use" is tapped.
        dialog.findViewById(R.id.confirmBtn).performClick();
        click(at, R.id.tv_connectuse);
        Intent main = nextStarted(at);
        // The MainActivity intent carries changeicon = 1. A main screen built from it shows the
        // device as idle.
        assertEquals(1, main.getIntExtra("changeicon", 0));
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("设备空闲", ((TextView) m.findViewById(R.id.tv_left_status)).getText().toString());
    }

    @Test
    public void lastDeviceConnectsByItself() throws Exception {
        Dispenser.registerBonded(ADDRESS);
        // The saved address is set before the screen starts, so the connection happens without any
        // tap.
        app.setLastDeviceAddress(ADDRESS);
        ConnectAt at = start();
        waitFor(() -> app.getBluetoothSocket() != null && "已连接设备：HC-05".equals(state(at)));
        ListView mine = ShadowDialog.getLatestDialog().findViewById(R.id.myBluetooth);
        waitFor(() -> "HC-05 已连接".equals(row(mine, 0)));
    }

    @Test
    @Config(shadows = RefusingSocket.class)
    public void failedConnectionIsShownAndATapRetries() throws Exception {
        refuse = true;
        Dispenser.registerBonded(ADDRESS);
        ConnectAt at = start();
        ListView mine = ShadowDialog.getLatestDialog().findViewById(R.id.myBluetooth);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        waitFor(() -> "HC-05 连接失败".equals(row(mine, 0)));
        assertEquals("连接失败，请手动连接", state(at));
        // A failed connect leaves no socket stored in the application, and "use" then starts
        // nothing.
        assertNull(app.getBluetoothSocket());
        click(at, R.id.tv_connectuse);
        assertNull(nextStarted(at));

        // Once the flag is cleared, the same row tap is enough to retry and connect.
        refuse = false;
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        waitFor(() -> "HC-05 已连接".equals(row(mine, 0)) && "已连接设备：HC-05".equals(state(at)));
    }

    /** Once connected: a re-scan connects again; the watch reconnects when Bluetooth is back on or the link drops; exit stops it. */
    @Test
    public void laterAttemptsAndTheWatchReconnect() throws Exception {
        ConnectAt at = connect(new Intent().putExtra("isFirst", 1));
        BluetoothSocket first = app.getBluetoothSocket();
        // The re-scan connects to the last device again; a different socket object shows that a
        // new connection was made.
        shadowOf(at).clickMenuItem(R.id.action_connect);// the re-scan connects the last device
        ListView mine = ShadowDialog.getLatestDialog().findViewById(R.id.myBluetooth);
        waitFor(() -> "HC-05 已连接".equals(row(mine, 0)) && "已连接设备：HC-05".equals(state(at)));
        assertTrue(app.getBluetoothSocket() != first && app.getBluetoothSocket().isConnected());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothSocket second = app.getBluetoothSocket();
        // Turning Bluetooth off shows the off message. Turning it on again makes the watch open a
        // new socket and reconnect.
        shadowOf(adapter).setEnabled(false);
        waitFor(() -> "蓝牙已关闭，请打开蓝牙".equals(state(at)));
        shadowOf(adapter).setEnabled(true);
        waitFor(() -> app.getBluetoothSocket() != second && "已连接设备：HC-05".equals(state(at)));
        // Opening the box over the new socket proves that it carries commands to the dispenser.
        Dispenser dispenser = Dispenser.attach(app.getBluetoothSocket());
        new DeviceUtils(at).openBox();
        waitForToast("物料箱已打开");
        assertTrue(dispenser.boxOpen());

        BluetoothSocket third = app.getBluetoothSocket();
        // The disconnect broadcast has no device extra. The watch still replaces the socket and
        // reconnects.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        waitFor(() -> app.getBluetoothSocket() != third && "已连接设备：HC-05".equals(state(at)));
        assertTrue(app.getBluetoothSocket().isConnected());

        // Two Back presses finish the screen. After that, re-enabling Bluetooth and a dropped link
        // no longer reconnect, and the stored socket ends up null.
        at.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        at.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(at.isFinishing());
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(app.getBluetoothSocket());
    }

    /** A device without Bluetooth: the screen says so. */
    @Test
    public void withoutBluetooth() throws Exception {
        // With the adapter reported as unsupported, the screen shows its unavailable state and a
        // toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ConnectAt at = start();
        assertEquals("蓝牙功能不可用", state(at));
        assertEquals("此设备不支持蓝牙传输功能！", ShadowToast.getTextOfLatestToast());
    }

    /** Bluetooth off at the start and again before the menu's re-scan: each turns it on and shows the devices. */
    @Test
    public void bluetoothOffTwice() throws Exception {
        Dispenser.registerBonded(ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off at start. The dialog appears only after the screen has turned Bluetooth
        // on, which isEnabled confirms at the end.
        shadowOf(adapter).setEnabled(false);
        ConnectAt at = start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        shadowOf(adapter).setEnabled(false);
        shadowOf(at).clickMenuItem(R.id.action_connect);
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(adapter.isEnabled());
    }

    /** The link drops and the HC-05 is no longer paired (a device without a name is): the tip and the failure, no crash. */
    @Test
    public void theWatchFindsNoDispenser() throws Exception {
        ConnectAt at = connect(new Intent().putExtra("isFirst", 1));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The bonded set is replaced by one device without a name, so the reconnect after the
        // disconnect finds no dispenser. The result is the no_bt2 toast, the failure state and no
        // socket.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(adapter.getRemoteDevice("11:22:33:44:55:66"))));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        waitFor(() -> "连接失败，请手动连接".equals(state(at)));
        assertEquals(app.getString(R.string.no_bt2), ShadowToast.getTextOfLatestToast());
        assertNull(app.getBluetoothSocket());
    }

    /** Skip, the Bluetooth settings link, the menu's re-scan; CurrDevAt opens. */
    @Test
    public void otherWaysOut() throws Exception {
        Dispenser.registerBonded(ADDRESS);
        ConnectAt at = start();
        Dialog first = ShadowDialog.getLatestDialog();
        // Confirm closes the first dialog without connecting, and the menu's re-scan opens a fresh
        // one.
        first.findViewById(R.id.confirmBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(at).clickMenuItem(R.id.action_connect);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        ListView mine = again.findViewById(R.id.myBluetooth);
        // The new dialog lists the single bonded device, not connected.
        waitFor(() -> mine.getChildCount() == 1 && "HC-05 未连接".equals(row(mine, 0)));
        again.findViewById(R.id.confirmBtn).performClick();
        // The settings link starts the system Bluetooth settings action. The jump starts
        // MainActivity and finishes this screen.
        click(at, R.id.tv_setclick);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted(at).getAction());
        click(at, R.id.tv_connectjump);
        assertEquals(MainActivity.class.getName(), nextStarted(at).getComponent().getClassName());
        assertTrue(at.isFinishing());

        // CurrDevAt_ opened while nothing is connected reports that no device is connected.
        CurrDevAt_ cur = Robolectric.buildActivity(CurrDevAt_.class).setup().get();
        assertEquals("未连接设备", ((TextView) cur.findViewById(R.id.tv_connectstate)).getText().toString());
    }
}
