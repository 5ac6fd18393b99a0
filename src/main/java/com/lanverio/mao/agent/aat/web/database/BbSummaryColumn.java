/*
 * Names the bbsummary table's columns; each constant's name() is its SQL column name.
 */
package com.lanverio.mao.agent.aat.web.database;

enum BbSummaryColumn
{
	date,
    sdate,
    bbCount,
    xCellBytes,
    sCellBytes;
}
