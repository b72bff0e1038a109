/*
 * Reply listing step and code pairs, both kept as strings.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class StepModel extends BaseModel {
	public List<Data> data;
	public static class Data {
		public String step;
		public String code;
	}
}
