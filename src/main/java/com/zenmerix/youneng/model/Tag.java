/*
 * Serializable set of names and ids for company, brand, product, color standard and color board.
 * Every field starts as an empty string rather than null, so a read returns null only after a
 * field is set to null.
 */
package com.zenmerix.youneng.model;

import java.io.Serializable;

public class Tag implements Serializable{
	public String comName = "";
	public String comId = "";
	
	public String brandName = "";
	public String brandId = "";
	
	public String productName = "";
	public String productId = "";
	
	public String colorStandardName = "";
	public String colorStandardId = "";
	
	public String colorBoardName = "";
	public String colorBoardColor = "";
	public String colorBoardId = "";
}
