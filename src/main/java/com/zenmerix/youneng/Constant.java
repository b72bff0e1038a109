/*
 * App-wide constants: numeric result codes, a test flag, storage keys, the database file name,
 * capacity thresholds, a step value and a helper that builds the database directory path.
 */
package com.zenmerix.youneng;

import android.os.Environment;

/**
 * 常量定义类
 */
public class Constant {
	public static final int SUCCESS_CODE = 200;
	public static final int FORMULA_ERROR_CODE = 201;
    public static final int USE_EXPIRE_CODE = 202;
    
    public static final int ERROR_CODE = 400;
    public static final int TOKEN_EXPIRE_CODE = 401;
    public static final int ACCOUNT_EXPIRE_CODE = 402;

    public static final boolean IS_TEST = true;//是否是测试状态
	public static final String TOKEN_TAG = "accessToken";//用户凭证TAG
    public static final String BOX_STATUS_TAG = "boxStatus";//机子的信息
    public static final String BLUETOOTH_DEVICES_TAG = "myBluetoothDevices";//蓝牙设备MAC地址，设备名，状态
    public static final String DB_YOUNENG = "youneng.db3";
    
    public static final int SJ_CAPACITY_WARNING = 500;//升降机容量告警阈值
    public static final int ADJUST_STEP = 2000;//调节步进值
    public static final int SJ_CAPACITY_SERIOUS_WARNING = 200;//升降机容量严重告警阈值
    
    /**
     * 数据库目录路径
     */
    public static String getDbDirPath() {
        String PACKAGE_NAME = "com.zenmerix.youneng";
        // Prefixes "/data" to the data directory path; with a data directory of /data the result
        // is /data/data/com.zenmerix.youneng/databases.
        String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME + "/databases";
        return DB_PATH;
    }

    
}
