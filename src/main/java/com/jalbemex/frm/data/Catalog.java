/*
 * Serializable tree node holding a label, a code and a lazily created list of child nodes.
 */
package com.jalbemex.frm.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Catalog implements Serializable {
	public Catalog() {
		super();
		this.label = null;
		this.code = null;
		this.children = null;
	}

	public Catalog(String name, String cc) {
		super();
		this.label = name;
		this.code = cc;
	}

	public void addChild(Catalog catalog) {
		// The list is created only when the first child arrives, so a leaf keeps children null
		// under either constructor.
		if (this.children == null) {
			this.children = new ArrayList();
		}
		this.children.add(catalog);
	}

	private String label;

	private String code;

	private ArrayList children;
}
