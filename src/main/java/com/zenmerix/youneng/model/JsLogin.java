/*
 * Login reply whose data is the User that LoginAt saves to the database.
 */
package com.zenmerix.youneng.model;

public class JsLogin extends BaseModel {
	
	public User data;
}
