/*
 * Names the two columns of the locationnetwork table that LocationDatabase creates.
 */
package com.lanverio.mao.agent.scan.db;

enum LocationColumn {
	cid,
	networklist	// JSONARRAY 
}
