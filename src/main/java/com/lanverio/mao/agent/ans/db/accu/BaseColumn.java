/*
 * Column names shared by every DbRecord table, as BASE_SCHEMA declares them.
 */
package com.lanverio.mao.agent.ans.db.accu;

public enum BaseColumn
{
	_id,
	_tsInsert,
	_tsUpdate,
}
