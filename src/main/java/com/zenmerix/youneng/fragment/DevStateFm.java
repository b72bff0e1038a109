package com.zenmerix.youneng.fragment;

/**
 * 设备状态页：MainActivity 创建，但从不显示。
 */
public class DevStateFm extends BaseFm {
}
