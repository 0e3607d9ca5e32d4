/*
 * Common base for data objects, giving each subclass a public error string field.
 */
package com.obdelia.aps.comm.dto;

public class BaseDto {
	public String error;

	public BaseDto() {
	}

}
