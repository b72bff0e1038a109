/*
 * Reply listing products, each entry carrying both an id and a cpid string.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class JsProduct extends BaseModel {
	public List<Data> data;

	public static class Data {
		public String name;
		public String id;
		public String picture_path;
		public String cpid;
		public String xl;
	}

}
