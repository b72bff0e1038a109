/*
 * Defines the service's endpoint URLs as string constants. Each endpoint adds an action name to
 * HOST, and HOST adds the service path to HOST_URL, so every request URL shares one base.
 */
package com.zenmerix.youneng;

public class UrlMaker {

	public static final String HOST_URL = "https://color.example:8087/";

	/**
	 * Every endpoint below is built from this value, so changing the path or version segment here
	 * moves all of them at once.
	 */
	public static final String HOST = HOST_URL + "index.php/Service/V100/";

	/**
	 * These are constant expressions, so Java inlines them into the classes that use them; after a
	 * change, those classes must be recompiled.
	 */
	public static final String LOGIN = HOST + "login";
	public static final String LOGOUT = HOST + "logout";
	public static final String FEEDBACK = HOST + "feedback";

	public static final String LOG = HOST + "log";

	public static final String EDITPASS = HOST + "editPass";

	public static final String RESETPASS = HOST + "resetPass";

	public static final String COMPANYS = HOST + "companys";

	public static final String BRANDS = HOST + "brands";

	public static final String PRODUCTS = HOST + "products";
	public static final String STANDARDS = HOST + "standards";

	public static final String COLORBOARDS = HOST + "colorBoards";

	public static final String ADDMYFORMUAL = HOST + "addFormula";

	public static final String MYFORMULALASTTIME = HOST + "updateMyFormulaLastTime";

	public static final String MYFORMULA = HOST + "getMyFormulaList";
	public static final String COLORHIS = HOST + "history";
	public static final String SJSTEP = HOST + "machineStep";
	public static final String UPDATE = HOST + "checkUpdate";
	public static final String GETFORMULA = HOST + "getFormula";
	public static final String GETFORMULABYID = HOST + "getFormulaById";

	public static final String CHECKSJ = HOST + "checkSj";

	public static final String COLORSTATE = HOST + "getDeviceInfo";
}
