/*
 * Serializable record exposing a name through a getter; this class never assigns it.
 */
package com.jalbemex.frm.data;

import java.io.Serializable;

public class Friend implements Serializable {
	public String getName() {
		return this.name;
	}

	private String name;
}
