/*
 * Five states a task can be in, in declaration order.
 */
package com.lanverio.mao.service;

public enum TaskState {
	STARTED,
	COMPLETED,
	RUNNING,
	WAITING,
	ERROR,
}
