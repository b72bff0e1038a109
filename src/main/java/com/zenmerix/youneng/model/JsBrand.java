/*
 * Reply with a list of brand entries; every field, ids included, is a string.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class JsBrand extends BaseModel {
	public List<Data> data;
	public static class Data {
		public String company_id;
		public String name;
		public String picture_path;
		public String id;
		public String xl;
		public String xlNum;
	}
}
