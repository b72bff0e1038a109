/*
 * Reply listing saved formulas. Each entry carries the same names and ids as a history entry, adds
 * barrel fields and a last time, and holds a list of Sj values. Sj is an inner class of Data, so
 * each instance belongs to an enclosing Data.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class MyFormulaModel extends BaseModel {
	public List<Data> data;

	public static class Data {
		public String id;
		public String xl;
		public String occ;
		public String brand_name;
		public String standard_name;
		public String product_name;
		public String company_name;
		public String barrel_num;
		public String last_time;
		public String skid;
		public String sk_rgb;
		public String formula_id;
		public String brand_id;
		public String product_id;
		public String standard_id;
		public String company_id;
		public String barrel_standard;
		public List<Sj> sjs;
		public class Sj {
			public String name;
			public String color;
			public String value;
			public String set;
			public String code;
		}
	}

}
