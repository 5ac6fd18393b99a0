/*
 * Extends ItemBase with a list of PostItem children; getChildren returns the live list, not a
 * copy.
 */
package com.lanverio.mao.ui2.model;

import java.util.ArrayList;

public final class ItemGroup extends ItemBase {
	private ArrayList children = new ArrayList();

	public ItemGroup() {
	}

	public final ArrayList getChildren() {
		return this.children;
	}

	public final void addChild(PostItem child) {
		this.children.add(child);
	}

}
