/*
 * Tags which way a link copies data; the value appears in pcap file names and debug logs.
 */
package com.lanverio.mao.agent.tunnel.web;

public enum Direction {
	UP, DN;
}
