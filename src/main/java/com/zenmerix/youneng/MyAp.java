/*
 * Application-wide state shared by the activities. It keeps values such as the access token,
 * serial, device name, last device address, box status and first-start marker in ACache, with some
 * also held in fields. It lazily creates shared Gson, DbUtils and HiHttpTool instances. It also
 * owns the Bluetooth serial link. connectDevice or connectBluetoothDevice starts a background
 * attempt (connectToServerSocket) that opens an RFCOMM socket on channel 1 by reflection. On
 * success it calls back into a ConnectAt and starts getIsConnected, a polling thread plus a
 * disconnect receiver that reconnect after a drop. sendMessage then exchanges commands over the
 * socket, and stopbtcheck, turnOffBt, turnOffBt2 and unregisterRev tear it all down.
 */
package com.zenmerix.youneng;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.zenmerix.youneng.model.Formula;
import com.zenmerix.youneng.model.Tag;
import com.zenmerix.youneng.model.User;
import com.zenmerix.youneng.model.UserDefault;
import com.zenmerix.youneng.utils.ACache;
import com.zenmerix.youneng.utils.HiHttpTool;
import com.zenmerix.youneng.utils.ProjectUtils;
import com.zenmerix.youneng.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class MyAp extends Application {
    /**
     * Shared by the UI thread, the connect task and the check thread. turnOffBt clears it.
     */
    private BluetoothSocket mClientSocket = null;
    private BluetoothDevice mBtDev = null;
    private Context mContext;
    private Thread mCheckTask;
    private BroadcastReceiver mReceiver = null;
    private BluetoothAdapter mBtAdapter;
    private String lastDeviceAddress;
    /**
     * Set to 1 by the check thread when it sees the adapter off. When the adapter comes back on, a
     * reconnect runs and err returns to 0.
     */
    private int err;
    /**
     * Volatile so that the check thread's loop sees the write made by stopbtcheck. The disconnect
     * receiver also reads it.
     */
    private volatile boolean stop = false;
    private Boolean bdIsUse = false;
    private OutputStream outputStream;
    private BufferedInputStream bis;
    private String mSerial;
    private String mDeviceName;
    private String mAccessToken;
    private User user;
    private ConnectAt mConnectAt;
    /**
     * Non-null while a connect attempt is in flight, which makes connectToServerSocket ignore new
     * calls until it is cleared.
     */
    private AsyncTask<Void, Void, Void> connecttask;
    private Tag mTag;
    private Formula mFornula;
    private HiHttpTool mHiHttpTool;
    private Gson mGson;
    private DbUtils mDbUtils;

    /**
     * Reuses one instance and rebinds it to the most recent activity passed in.
     */
    public HiHttpTool getHiHttpTool(Activity activity) {
        if (mHiHttpTool == null) {
            mHiHttpTool = new HiHttpTool(activity);
        } else {
            mHiHttpTool.setActivity(activity);
        }
        return mHiHttpTool;
    }

    public Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * 设置蓝牙是否使用
     *
     * @param b 是否使用
     */
    public void setBdUsed(Boolean b) {
        bdIsUse = b;
    }

    /**
     * 获取蓝牙使用状态
     *
     * @return 返回蓝牙状态
     */
    public Boolean bdIsUsed() {
        // Requires both the flag from setBdUsed and an existing socket object.
        return bdIsUse && mClientSocket != null;
    }

    public String getAccessToken() {
        // Falls back to ACache when the field is blank. The setter writes both the cache and the
        // field, so later reads come from the field.
        if (StringUtils.isBlank(mAccessToken)) {
            mAccessToken = ACache.get(getApplicationContext()).getAsString("accessToken");
        }
        return mAccessToken;
    }

    public void setAccessToken(String mAccessToken) {
        ACache.get(getApplicationContext()).put("accessToken", mAccessToken);
        this.mAccessToken = mAccessToken;
    }

    public void setBoxStatus(String boxStatus) {
        ACache.get(getApplicationContext()).put(Constant.BOX_STATUS_TAG, boxStatus);
    }

    public boolean getBoxStatus() {
        // Boolean.parseBoolean gives false for null or for any text other than "true" (case
        // ignored), so no stored status reads as false.
        return Boolean.parseBoolean(ACache.get(getApplicationContext()).getAsString(Constant.BOX_STATUS_TAG));
    }

    public Formula getFornula() {
        // Never returns null: a missing formula becomes an empty Formula. The setter ignores null,
        // so the formula cannot be cleared through it.
        if (mFornula == null) {
            mFornula = new Formula();
        }
        return mFornula;
    }

    public void setFornula(Formula formula) {
        if (formula != null) {
            this.mFornula = formula;
        }
    }

    public Tag getTag() {
        // After setTag(null), the next call creates a fresh Tag.
        if (mTag == null) {
            mTag = new Tag();
        }
        return mTag;
    }

    public void setTag(Tag mTag) {
        this.mTag = mTag;
    }

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    /**
     * Built once with the first activity passed in. The activity argument of later calls is
     * ignored.
     */
    public DbUtils getDbUtils(Activity activity) {
        if (mDbUtils == null) {
            String dbPath = Constant.getDbDirPath();
            mDbUtils = DbUtils.create(activity, dbPath, Constant.DB_YOUNENG);
        }
        return mDbUtils;
    }


    /**
     * 链接蓝牙
     *
     * @param context 上下文
     */
    public void connectDevice(Context context) {
        // Closes any old socket, clears mBtDev and cancels a running attempt, so the search below
        // starts fresh.
        turnOffBt();
        this.mContext = context;
        // The adapter is fetched and enable() is requested only on the first call. enable() is
        // asynchronous, so isEnabled can still be false right after it, which leads to the else
        // branch.
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            mBtAdapter.enable();
        }

        // context must be a ConnectAt, or this cast throws ClassCastException.
        mConnectAt = (ConnectAt) mContext;
        mConnectAt.changeButton4();
        if (mBtAdapter.isEnabled()) {
            Set<BluetoothDevice> bdSet = mBtAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iterator = bdSet.iterator();
            BluetoothDevice bluetoothDevice;
            while (iterator.hasNext()) {
                bluetoothDevice = iterator.next();
                // Takes the first bonded device with this name (a device may have none). If none
                // matches, mBtDev stays null, because turnOffBt cleared it.
                if ("HC-05".equals(bluetoothDevice.getName())) {
                    mBtDev = bluetoothDevice;
                    break;
                }
            }
            // The attempt starts even when no device matched. The task then reports that case
            // through showTip.
            connectToServerSocket(mBtDev, UUID
                    .fromString("00001101-0000-1000-8000-00805f9b34fb"), mContext, mConnectAt);
        } else {
            mConnectAt = (ConnectAt) mContext;
            mConnectAt.changeButton();
        }
    }

    /**
     * 连接上次使用的蓝牙设备
     *
     * @return 蓝牙的socket类
     * @throws IOException 输入输出异常
     */
    public BluetoothSocket connectBluetoothDeviceReturnSocket() throws IOException {
        // Blocks the calling thread in connect() and targets the address saved by the last
        // successful attempt. It returns null if no socket could be made.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        String address = getLastDeviceAddress();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        connectSocketByInvoke(device);
        if (mClientSocket != null) {
            mClientSocket.connect();
        }
        return mClientSocket;
    }

    /**
     * Connects to a device the caller has chosen, skipping the bonded-device search.
     */
    public void connectBluetoothDevice(Context context, BluetoothDevice bluetoothDevice) {
        mContext = context;
        mConnectAt = (ConnectAt) mContext;
        mConnectAt.changeButton4();
        connectToServerSocket(bluetoothDevice, UUID
                .fromString("00001101-0000-1000-8000-00805F9B34FB"), mContext, mConnectAt);
    }

    /**
     * On any reflection failure the error is printed and mClientSocket keeps its previous value.
     */
    private void connectSocketByInvoke(BluetoothDevice device) {
        try {
            // RFCOMM 通道 1
            Method m = device.getClass().getMethod("createRfcommSocket", int.class);
            mClientSocket = (BluetoothSocket) m.invoke(device, 1);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void connectToServerSocket(final BluetoothDevice device, final UUID uuid,
                                       final Context context, final Activity activity) {
        // Only one attempt runs at a time; calls made while an attempt runs are ignored. The task
        // is cleared when the attempt ends, so the next call connects again.
        if (connecttask == null) {
            mBtDev = device;
            connecttask = null;
            connecttask = new AsyncTask<Void, Void, Void>() {
                boolean isSucc = true;

                @Override
                protected Void doInBackground(Void... arg0) {

                    try {
                        // Runs off the UI thread. Any previous socket is closed before a new one
                        // is made.
                        if (mBtDev != null) {
                            if (mClientSocket != null) {
                                mClientSocket.close();
                            }

                            connectSocketByInvoke(mBtDev);

                            if (mClientSocket != null) {
                                mClientSocket.connect();
                            } else {
                                isSucc = false;// no socket could be made
                            }
                            // Reached only when connect() did not throw.
                            setDeviceName(mBtDev.getName());
                            setLastDeviceAddress(mBtDev.getAddress());
                        } else {
                            isSucc = false;
                            ProjectUtils.showTip(activity, activity.getString(R.string.no_bt2));
                        }
                    } catch (IOException e) {
                        // Pauses 500 ms after a failed connect before the failure is reported.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        isSucc = false;
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the UI thread, so the ConnectAt callbacks below run
                    // there.
                    if (isSucc) {
                        mConnectAt = (ConnectAt) context;
                        mConnectAt.changeButton();
                        mConnectAt.updateBluetoothStatus(mBtDev.getAddress(), "已连接");
                        connecttask = null;
                        // Once connected, watch the adapter and the link, to reconnect after a drop.
                        getIsConnected(mConnectAt);
                    }
                    if (!isSucc) {
                        // Acts only while connecttask is still set, so an attempt already cleared
                        // by turnOffBt does not report a failure.
                        if (connecttask != null) {
                            connecttask.cancel(true);
                            mClientSocket = null;
                            connecttask = null;
                            if (device != null) {// no device found: no row to mark
                                mConnectAt.updateBluetoothStatus(device.getAddress(), "连接失败");
                            }
                            mConnectAt.changeButtonText("连接失败，请手动连接");//连接失败
                        }
                    }
                }
            };
            connecttask.execute();
        }
    }

    /**
     * 发送蓝牙信息
     */
    public byte[] sendMessage(byte[] sign) {
        // Writes the command, waits 1100 ms for the device to answer, then reads up to 9 bytes
        // into a fresh buffer. Bytes not received stay 0. Returns null when there is no socket or
        // when an exception occurs before the buffer is allocated, so each call blocks for at
        // least 1.1 s when a socket exists.
        byte[] byteBuf = null;
        try {
            if (mClientSocket != null) {
                outputStream = mClientSocket.getOutputStream(); //得到蓝牙通道的输出流
                outputStream.write(sign);
                Thread.sleep(1100);
                bis = new BufferedInputStream(mClientSocket.getInputStream());
                byteBuf = new byte[9];
                bis.read(byteBuf);
                String testStr = "";
                // Each byte is masked with 0xFF so negative bytes print unsigned; for example,
                // byte -1 gives "ff".
                for (int i = 0; i < byteBuf.length; i++)
                    testStr = testStr + String.valueOf(" " + Integer.toHexString(byteBuf[i] & 0XFF));
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return byteBuf;
    }

    public String getSerial() {
        // Unlike the other getters, this always rereads the cache.
        mSerial = ACache.get(getApplicationContext()).getAsString("currentSerial");
        return mSerial;
    }

    public void setSerial(String serial) {
        ACache.get(getApplicationContext()).put("currentSerial", serial);
        this.mSerial = serial;
    }

    /**
     * 定时检查是否连接
     *
     * @param activity 上下文
     */
    public void getIsConnected(final Activity activity) {
        // Only one check thread runs at a time. stopbtcheck clears mCheckTask so that a later call
        // can start a new one. Example: the adapter goes off, so the next poll (about 3 s later)
        // calls changeButton3 and sets err to 1. The adapter comes back on, so the next poll waits
        // 500 ms, sees err, reconnects and resets err to 0.
        if (mCheckTask == null) {
            mCheckTask = null;
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            mConnectAt = (ConnectAt) activity;
            err = 0;
            stop = false;
            mCheckTask = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (!stop) {
                        if (mBtAdapter != null) {
                            if (mBtAdapter.isEnabled() == false) {
                                mConnectAt.changeButton3();
                                err = 1;
                            } else if (mBtAdapter.isEnabled()) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (err == 1) {

                                    turnOffBt();
                                    // Clearing the task lets connectToServerSocket's guard accept
                                    // the new attempt.
                                    connecttask = null;
                                    // Reuses the context from the last connect call, which must
                                    // still be a ConnectAt.
                                    connectDevice(mContext);
                                    err = 0;
                                }
                            }
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mCheckTask.start();

            // A receiver is registered with each new check thread, and unregisterRev removes it.
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            setReceiver();
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 获取当前蓝牙设备的名字
     *
     * @return 设备名字
     */
    public String getDeviceName() {
        if (StringUtils.isBlank(mDeviceName)) {
            mDeviceName = ACache.get(getApplicationContext()).getAsString("currentDevName");
        }
        return mDeviceName;
    }

    /**
     * 保存设备名字
     *
     * @param DeviceName 保存设备名字
     */
    public void setDeviceName(String DeviceName) {
        ACache.get(getApplicationContext()).put("currentDevName", DeviceName);
        this.mDeviceName = DeviceName;
    }

    /**
     * 获取保存的蓝牙设备的mac地址
     * <p/>
     * return the mac address
     */
    public String getLastDeviceAddress() {
        if (StringUtils.isBlank(lastDeviceAddress)) {
            lastDeviceAddress = ACache.get(getApplicationContext()).getAsString("lastDeviceAddress");
        }
        return lastDeviceAddress;
    }

    public void setLastDeviceAddress(String address) {
        ACache.get(getApplicationContext()).put("lastDeviceAddress", address);
        lastDeviceAddress = address;
    }

    /**
     * Errors while closing are printed and ignored. The socket and device are cleared in every
     * case, and any running attempt is cancelled.
     */
    public void turnOffBt() {
        try {
            if (mClientSocket != null)
                mClientSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mClientSocket = null;
        mBtDev = null;
        if (connecttask != null) {
            connecttask.cancel(true);
            connecttask = null;
        }
    }

    /**
     * Turns off the system Bluetooth adapter and drops the reference, so the next use fetches it
     * again.
     */
    public void turnOffBt2() {
        if (mBtAdapter != null) {
            mBtAdapter.disable();
            mBtAdapter = null;
        }
    }

    public boolean getBtAdapterState() {
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            return false;
        }

        return true;
    }

    private void setReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // Once stopbtcheck has run, drops are ignored, so closing the link during exit
                    // does not start a reconnect.
                    if (!stop) {
                        turnOffBt();
                        connecttask = null;
                        connectDevice(mContext);
                    }
                }
            }
        };
    }

    /**
     * The null guard makes a second call do nothing.
     */
    public void unregisterRev() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public HiHttpTool getHiHttpTool() {
        return mHiHttpTool;
    }

    public void setHiHttpTool(HiHttpTool mHiHttpTool) {
        this.mHiHttpTool = mHiHttpTool;
    }

    public void stopbtcheck() {
        stop = true;
        mCheckTask = null;
    }

    public BluetoothSocket getBluetoothSocket() {
        return mClientSocket;
    }

    /**
     * 缓存or数据库 记录某活动是否是首次开启的 <br> {@link #getIsFirstStart(Activity)}
     *
     * @param key
     */
    public void setIsFirstStart(Activity activity, String key) {
        // Stores key in the cache. The database keeps a single UserDefault row with id 1 and the
        // value "ok", whatever key is passed. Database errors are swallowed.
        try {
            // cache
            ACache.get(getApplicationContext()).put("is_first_start", key);
            // db
            mDbUtils = getDbUtils(activity);
            if (mDbUtils.tableIsExist(UserDefault.class)) {
                UserDefault userDefault = mDbUtils.findFirst(Selector.from(UserDefault.class));
                if (userDefault != null) {
                    // delete old record
                    mDbUtils.delete(userDefault);
                }
            }
            UserDefault user = new UserDefault();
            user.setId(1);
            user.SetIsFirstStart("ok");
            // save
            mDbUtils.save(user);
        } catch (DbException e) {
        }
    }

    /**
     * 缓存or数据库 读取是否首次开启的记录 <br> {@link #setIsFirstStart(Activity, String)}
     *
     * @return return ok 代表否
     */
    public String getIsFirstStart(Activity activity) {
        // Returns the cached value first, then the database row's value. It returns null when
        // neither exists or the database throws. The database is read even when the cache has a
        // value.
        String isFirstStartStr = null;
        try {
            mDbUtils = getDbUtils(activity);
            UserDefault userDefault = mDbUtils.findFirst(Selector.from(UserDefault.class));
            // get cache first
            isFirstStartStr = ACache.get(getApplicationContext()).getAsString("is_first_start");
            if (isFirstStartStr == null) {
                if (userDefault != null) { // from database
                    isFirstStartStr = userDefault.getIsFirstStart();
                }
            }
        } catch (DbException e) {
            isFirstStartStr = null;
        }
        return isFirstStartStr;
    }
}
