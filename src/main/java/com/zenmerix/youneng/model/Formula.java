/*
 * Serializable selection whose string ids default to "0" rather than null until set.
 */
package com.zenmerix.youneng.model;

import java.io.Serializable;

public class Formula implements Serializable {
	public String cpid = "0"; // 所选产品id
	public String xl = "0"; // 型录
	public String xlNum = "0"; // 本地型录号
	public String skid = "0";
}
