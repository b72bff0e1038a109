/*
 * Reply listing companies, each with name, picture path, des and id strings.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class JsCompany extends BaseModel{
	public List<Data> data;
	public static class Data {
		public String name;
		public String picture_path;
		public String des;
		public String id;
	}
}
