/*
 * Holds the state that PolicyCheckTask reads and updates: the scheduler, the callback, the last
 * known value and the retry count, plus the single task instance that is posted and rescheduled.
 */
package com.lanverio.mao.service;

import android.content.Context;

import com.lanverio.app.base.NamedRunnable;
import com.lanverio.app.base.TaskScheduler;

/**
 * 서비스 패키지 정책 테이블 수신기
 */
public final class PolicyChecker {
	final String tag = "PolicyChecker@" + Integer.toHexString(hashCode());
	private final String policyUrl = "http://policy.example/eula/api/flag.php";
	NamedRunnable checkTask = new PolicyCheckTask(this);
	
	TaskScheduler taskRunner;
	Context context;
	PolicyCallback callback;
	String lastModified;
	int retryCount;
	
	public PolicyChecker(Context context, TaskScheduler taskRunner) {
		this.taskRunner = taskRunner;
		this.context = context;
		this.retryCount = 0;
	}

	/**
	 * Cancelling first keeps a repeated start from queueing a second copy of the same check.
	 */
	public final void start() {
		if (this.taskRunner != null) {
			this.taskRunner.cancel(checkTask);
			this.taskRunner.post(checkTask);
		}
	}
}
