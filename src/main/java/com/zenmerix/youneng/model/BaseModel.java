/*
 * Common reply shape: a numeric code compared against Constant codes, plus a message text.
 */
package com.zenmerix.youneng.model;

public class BaseModel {
	public int code;
	public String msg;//成功或者失败的消息
}
