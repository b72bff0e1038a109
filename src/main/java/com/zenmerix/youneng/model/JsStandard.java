/*
 * Reply listing standards, each with name, picture path, bs and id strings.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class JsStandard extends BaseModel {
	public List<Data> data;

	public static class Data {
		public String name;
		public String picture_path;
		public String bs;
		public String id;
	}
}
