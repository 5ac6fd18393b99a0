package com.lanverio.mao.agent.aat.connection;

import java.net.InetAddress;

/**
 * A host name together with the InetAddress used for it.
 */
public interface HostAddress {
	/**
	 * ホスト名を返します。
	 * @return ホスト名
	 */
	String getHostName();
	/**
	 * アドレスを返します。
	 * @return アドレス
	 */
	InetAddress getAddress();
}
