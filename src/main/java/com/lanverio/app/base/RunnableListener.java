/*
 * Callbacks that NamedRunnable calls before and after each task's execute().
 */
package com.lanverio.app.base;

public interface RunnableListener
{
	void onStart(String task, int type);
	void onEnd();
}
