/*
 * Update reply: data holds update_type and a new_version with app URL, version and description
 * strings.
 */
package com.zenmerix.youneng.model;

public class UpdateModel extends BaseModel {
	public Data data;

	public static class Data{
		public String update_type;
		public new_version new_version;
	}
	public static class new_version{
		public String appUrl;
		public String version;
		public String description;
	}

	
}
