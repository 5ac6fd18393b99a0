package com.lanverio.mao.agent.tunnel.web;

/**
 * Download request states; TransferQueue treats FAIL, ERROR and DONE as finished.
 */
public enum ItemState
{
	IDLE,
	RETRY,
	PENDING,
	CONNECT,
	REQUEST,
	RESPOND,
	READING,
	DONE,
	ERROR,
	FAIL;
}
