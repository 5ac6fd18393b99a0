/*
 * Holds a fixed array of host names and addresses and joins them into one comma-separated string.
 */
package com.lanverio.mao.agent.tunnel.web;

public final class HostList
{
	private static final String[] HOSTS =
	{
		"localhost",
		"127.0.0.1",
		"127.0.0.2",
		"omms.nate.com",
		"smart.nate.com",
		"ltemoa.nate.com",
		"mmsc.ktfwing.com",
		"s-mmsc.ktfwing.com",
		"d-mmsc.ktfwing.com",
		"omammsc.uplus.co.kr",
		"203.236.29.208",
		"203.236.29.209",
		"220.103.212.10",
		"220.103.212.11"
	};

	public static String joinHosts()
	{
		String joined = "";
		for (String host : HOSTS)
			joined += host + ",";
		// Drops the trailing comma; for example {"a","b"} builds "a,b," and returns "a,b". The
		// empty check keeps substring from getting -1 if the array had no entries.
		return joined.equals("") ? joined : joined.substring(0, joined.length() - 1);
	}
}
