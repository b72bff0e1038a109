/*
 * Reply carrying only the inherited code and msg, with no data field.
 */
package com.zenmerix.youneng.model;

public class CheckSjModel extends BaseModel {
}
