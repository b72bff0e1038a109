// Stand-in for the paint dispenser (a device, not rebuilt): it sits on the far end of the Bluetooth
// socket the app opens under Robolectric, reads the command frames DeviceUtils sends
// (0xAA, cmd, n, code[n], steps[4], sum), keeps what it was told and answers each with a 9-byte
// reply (0xBB, cmd, status, steps[4], box, sum). Commands: 1 run a bucket's motor, 2 open box, 3 close box.
package com.zenmerix.youneng.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Dispenser {
    private final DataInputStream in;
    private final OutputStream out;
    private final List<String[]> runs = Collections.synchronizedList(new ArrayList<String[]>());
    private volatile boolean boxOpen;
    private volatile boolean stopped;

    private Dispenser(BluetoothSocket socket) {
        in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        out = shadowOf(socket).getInputStreamFeeder();
    }

    /** Connects a dispenser to the socket's far end; it answers until the socket closes. */
    public static Dispenser attach(BluetoothSocket socket) {
        Dispenser d = new Dispenser(socket);
        Thread t = new Thread(d::serve, "dispenser");
        t.setDaemon(true);
        t.start();
        return d;
    }

    /** Registers a bonded "HC-05" at this address on an enabled default adapter. */
    public static BluetoothDevice registerBonded(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("HC-05");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        return device;
    }

    /** Motor runs so far, in order: {bucket code, steps}. */
    public List<String[]> runs() {
        synchronized (runs) {
            return new ArrayList<>(runs);
        }
    }

    public boolean boxOpen() {
        return boxOpen;
    }

    private void serve() {
        try {
            while (!stopped) {
                // available() never blocks nor fails when the app's writing thread has ended
                if (in.available() == 0) {
                    Thread.sleep(20);
                    continue;
                }
                int head = in.read();
                if (head != 0xAA) {
                    continue;// noise: wait for a frame start
                }
                byte[] f = new byte[3];
                f[0] = (byte) head;
                in.readFully(f, 1, 2);
                int n = f[2] & 0xFF;
                f = Arrays.copyOf(f, n + 8);
                in.readFully(f, 3, n + 5);
                answer(f);
            }
        } catch (IOException | InterruptedException e) {
            stopped = true;
        }
    }

    private void answer(byte[] f) throws IOException {
        int n = f[2] & 0xFF, cmd = f[1];
        String code = new String(f, 3, n, StandardCharsets.UTF_8);
        int steps = ByteBuffer.wrap(f, 3 + n, 4).getInt();
        boolean ok = f[f.length - 1] == sum(f, f.length - 1);
        if (ok && cmd == 1 && n > 0) {
            runs.add(new String[] {code, String.valueOf(steps)});
        } else if (ok && cmd == 2) {
            boxOpen = true;
        } else if (ok && cmd == 3) {
            boxOpen = false;
        } else {
            ok = false;
        }
        byte[] r = ByteBuffer.allocate(9).put((byte) 0xBB).put((byte) cmd).put((byte) (ok ? 0 : 1))
                .putInt(steps).put((byte) (boxOpen ? 1 : 0)).array();
        r[8] = sum(r, 8);
        out.write(r);
        out.flush();
    }

    private static byte sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += b[i];
        }
        return (byte) s;
    }
}
