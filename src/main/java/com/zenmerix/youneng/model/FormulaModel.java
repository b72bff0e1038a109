/*
 * Reply whose data holds ids and a list of Sj entries. Sj is an inner, non-static class, unlike
 * Data, so a new Sj needs an enclosing FormulaModel instance.
 */
package com.zenmerix.youneng.model;

import java.util.List;

public class FormulaModel extends BaseModel {
	public Data data;
	public static class Data {
		public String cpid;
		public String skid;
		public String id;
		public String xlNum;
		public List<Sj> sj;
	}
	public class Sj {
		public String capacity;//桶容量
		public String biz;//桶重量
		public String device_num;//1、2等，桶子编号
		public String id;//桶子协议号
		public String dh;//代号
		public String is_enable;//1可用，0禁用
		public String rgb;//rgb值
		public String sj_name;//0，1，1系列，2系列，3系列
		public String xl;//型录
		public String yl;//余量大-多-中-少-空
		public String dj;//代劲：3680
	}
}
