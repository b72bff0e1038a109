/*
 * Reply listing color board entries, each with an rgb16 string and ids.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class JsColorBoard extends BaseModel{
	public List<Data> data;
	public static class Data {
		public String occ;
		public String rgb16;
		public String skid;
		public String id;
	}
	
}
