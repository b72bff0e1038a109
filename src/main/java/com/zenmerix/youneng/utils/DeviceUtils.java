/*
 * Turns mixing steps and box open or close requests into framed commands for the dispenser, sends
 * each through MyAp.sendMessage on one shared background thread, and checks the reply.
 * startMatchColor checks Bluetooth and the socket on the calling thread, posts a busy state, then
 * sends one run command per bucket in list order. The first bad reply stops the remaining
 * commands. Results come back as EventBus states, a tip, and the finish listener on the main
 * thread.
 */
package com.zenmerix.youneng.utils;

import android.app.Activity;

import com.zenmerix.youneng.MyAp;
import com.zenmerix.youneng.R;
import com.zenmerix.youneng.exception.BluetoothConnectException;
import com.zenmerix.youneng.exception.DeviceException;
import com.zenmerix.youneng.model.EventModel;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * 配色机（HC-05 蓝牙串口）命令，每条经 MyAp.sendMessage 发出并检查 9 字节回复。
 * 命令帧：0xAA, 命令, n, 桶号文字(n 字节 UTF-8), 步数(4 字节有符号整数，高位在前), 校验(前面各字节之和 & 0xFF)
 *   命令 0x01 电机运行，0x02 打开物料箱，0x03 合上物料箱（开合箱时 n = 0，步数 0）
 * 回复：0xBB, 命令回显, 状态(0 成功，其他为错误), 步数(4 字节回显), 物料箱(1 开 0 合), 校验(前 8 字节之和 & 0xFF)
 */
public class DeviceUtils {
    private static final int CMD_RUN = 1, CMD_OPEN_BOX = 2, CMD_CLOSE_BOX = 3;
    // 所有命令由同一个线程依次发送：设备一次只做一件事
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private Activity activity;
    private MyAp mMyAp;

    public interface DeviceRunFinishListener {
        void runFinish();
    }

    public DeviceUtils(Activity activity) {
        this.activity = activity;
        mMyAp = (MyAp) activity.getApplication();
    }

    /**
     * 依次让各桶电机转动，steps 每项 code = 桶号，step = 步数（可为 "1000.0" 这样的小数文字）。
     * 全部成功后在主线程发出 runAllOk 事件并调用 listener.runFinish()。
     */
    public void startMatchColor(final List<HashMap<String, String>> steps, final DeviceRunFinishListener listener) {
        // Both checks come before anything is posted, so a missing adapter or socket leaves the
        // posted device state unchanged.
        if (!mMyAp.getBtAdapterState()) {
            ProjectUtils.showTip(activity, R.string.no_bt2);
            return;
        }
        if (mMyAp.getBluetoothSocket() == null) {
            ProjectUtils.showTip(activity, R.string.device_can_not_use_status);
            return;
        }
        post(2, null);// 设备工作中
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (HashMap<String, String> step : steps) {
                        // Step text is parsed as a float and rounded: "1000.0" gives 1000 and
                        // "999.5" gives 1000; text that does not parse throws and ends the run the
                        // same way a device error does.
                        send(CMD_RUN, step.get("code"), Math.round(Float.parseFloat(step.get("step"))));
                    }
                } catch (Exception e) {
                    // On any failure, the idle state is posted without the runAllOk action and the
                    // listener is not called; buckets that already ran stay run.
                    post(1, null);// 设备闲置
                    ProjectUtils.showTip(activity, e.getMessage());
                    return;
                }
                // The success event and the listener are moved to the main thread, so the listener
                // can open dialogs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        post(1, "runAllOk");
                        listener.runFinish();
                    }
                });
            }
        });
    }

    public void openBox() {
        box(CMD_OPEN_BOX, "true", "物料箱已打开");
    }

    public void closeBox() {
        box(CMD_CLOSE_BOX, "false", "物料箱已合上");
    }

    private void box(final int cmd, final String boxStatus, final String tip) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Box commands carry an empty code, so n is 0 and the frame is 8 bytes long.
                    send(cmd, "", 0);
                    // The stored box state changes only after the device confirms; a failed reply
                    // keeps the old state.
                    mMyAp.setBoxStatus(boxStatus);
                    ProjectUtils.showTip(activity, tip);
                } catch (Exception e) {
                    ProjectUtils.showTip(activity, e.getMessage());
                }
            }
        });
    }

    private void post(int type, String action) {
        EventModel eventModel = new EventModel();
        eventModel.setType(type);
        eventModel.setAction(action);
        EventBus.getDefault().post(eventModel);
    }

    private void send(int cmd, String code, int step) throws BluetoothConnectException, DeviceException {
        byte[] c = code.getBytes(StandardCharsets.UTF_8);
        // Eight fixed bytes (header, command, length, four step bytes, checksum) plus the code
        // bytes; for example, code "3" gives a 9-byte frame.
        byte[] frame = new byte[c.length + 8];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) cmd;
        frame[2] = (byte) c.length;
        System.arraycopy(c, 0, frame, 3, c.length);
        for (int i = 0; i < 4; i++) {
            // High byte first: step 1000 (0x000003E8) is written as 00 00 03 E8, and a negative
            // step keeps its two's-complement bits.
            frame[3 + c.length + i] = (byte) (step >> (24 - 8 * i));
        }
        // Covers every byte before it; for code "3" and step 1000, AA 01 01 33 00 00 03 E8 adds up
        // to 0x1CA, so the checksum is 0xCA.
        frame[frame.length - 1] = sum(frame, frame.length - 1);
        byte[] reply = mMyAp.sendMessage(frame);
        if (reply == null) {
            throw new BluetoothConnectException(activity.getString(R.string.device_can_not_use_status));
        }
        // Reads reply bytes 0 to 8; the step echo and the box byte are not compared, and the
        // command bytes 1 to 3 compare equal as signed bytes.
        if ((reply[0] & 0xFF) != 0xBB || reply[1] != cmd || reply[2] != 0 || reply[8] != sum(reply, 8)) {
            throw new DeviceException("配色机回复错误，请检查设备");
        }
    }

    private static byte sum(byte[] b, int n) {
        // Adding signed bytes and keeping the low eight bits gives the same value as the unsigned
        // sum & 0xFF.
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += b[i];
        }
        return (byte) s;
    }
}
