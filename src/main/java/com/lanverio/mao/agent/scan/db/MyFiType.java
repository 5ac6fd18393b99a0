/*
 * Values are read back by ordinal from the myfilist type column, so their order matters.
 */
package com.lanverio.mao.agent.scan.db;

public enum MyFiType {
	MYFI_USER, MYFI_AUTO, L9;
}
