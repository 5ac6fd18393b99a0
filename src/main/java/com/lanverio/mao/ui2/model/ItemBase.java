/*
 * Plain data record of five public integer fields with no behaviour.
 */
package com.lanverio.mao.ui2.model;

public class ItemBase {
	public int code;
	public int level;
	public int size;
	public int offset;
	public int count;
}
