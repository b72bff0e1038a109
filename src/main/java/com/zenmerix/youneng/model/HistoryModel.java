/*
 * Reply listing history entries. Each pairs names for color, brand, standard, product and company
 * with their ids, plus a formula id, an RGB string and a time, all kept as strings.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class HistoryModel extends BaseModel {
	public List<Data> data;
	public static class Data {
		public String id;
		public String occ; //颜色名称
		public String xl; //颜色编号
		public String brand_name; //品牌名称
		public String standard_name; //标准
		public String product_name; //产品标准
		public String company_name; //公司
		public String skid; //id
		public String sk_rgb;
		public String formula_id;
		public String brand_id;
		public String product_id;
		public String standard_id;
		public String company_id;
		public String time; //时间
	}
}
