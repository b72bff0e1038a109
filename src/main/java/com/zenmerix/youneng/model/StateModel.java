/*
 * Reply listing per-device state, with capacity, max capacity and wash step all kept as strings.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class StateModel extends BaseModel {
	public List<Data> data;
	public static class Data {
		public String deviceId;
		public String dh;
		public String rgb;
		public String code;
		public String capacity;
		public String washStep;
		public String maxCapacity;
	}
}
