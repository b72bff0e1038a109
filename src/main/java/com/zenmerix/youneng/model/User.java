/*
 * Plain data holder with getters; only account has a setter, and id, marked @Id, is the database
 * key.
 */
package com.zenmerix.youneng.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 登录返回的用户信息（JsLogin.data），也存进数据库。
 */
public class User {
	@Id
	private int id;
	private String access_token;
	private String account;
	private int is_first_login; // 1：首次登录
	private long limit_time; // 账户到期时间（秒）

	public String getAccess_token() {
		return access_token;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getIs_first_login() {
		return is_first_login;
	}

	public long getLimit_time() {
		return limit_time;
	}
}
