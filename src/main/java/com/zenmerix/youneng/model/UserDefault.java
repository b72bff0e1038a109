/*
 * xUtils table row holding a first-start flag: id carries the @Id annotation, and is_first_start
 * maps to the column of the same name.
 */
package com.zenmerix.youneng.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public class UserDefault {
	@Id
	private int id;
	@Column(column = "is_first_start")
	String is_first_start;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIsFirstStart() {
		return is_first_start;
	}

	public void SetIsFirstStart(String is_first_start) {
		this.is_first_start = is_first_start;
	}
}
