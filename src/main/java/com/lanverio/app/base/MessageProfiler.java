package com.lanverio.app.base;

import android.os.Message;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.log.DebugReporter;

/**
 * TaskScheduler 핸들러를 위한 프로파일러. 메시지의 실행 시간 분포나 빈도, 최대 버퍼 개수 등을 모니터링 하여 버퍼 오버플로 등을 감지하는 기능을
 * 제공한다.
 */
final class MessageProfiler implements RunnableListener
{
	/** 프로파일을 실행하는 핸들러의 상위 객체 참조 */
	final TaskScheduler owner;

	/** 메시지 버퍼 오버플로가 발생하였다고 구분하는 임계값, 이 개수를 초과하여 메시지가 쌓인 경우 로그를 남기고 임계값을 두 배로 늘림 */
	long overflowThreshold;

	/** 빈도 오버플로가 발생하였다고 구분하는 임계값. 이 값을 초과하여 메시지의 실행 빈도가 감지된 경우 로그를 남기고 빈도 임계값을 두 배로 늘림 */
	double frequencyThreshold;

	volatile int queueSize;
	long messageCount, maxQueueSize;
	long startTime, lastDispatchTime, totalIntervalMs, maxIntervalMs, minIntervalMs;
	
	Message lastMessage, slowestMessage;

	private MessageProfiler(TaskScheduler owner)
	{
		this.owner = owner;
		this.overflowThreshold = 500;
		this.frequencyThreshold = 500.0;
		
		lastMessage = null;
		slowestMessage = null;
		
		// Starting at the extremes makes the first dispatch set both the max and min.
		maxIntervalMs = Long.MIN_VALUE;
		minIntervalMs = Long.MAX_VALUE;
	}

	@Override
	public final void onStart(String what, int arg1)
	{
		onDispatchStart(null, what, arg1);
	}

	@Override
	public final void onEnd()
	{
		onDispatchEnd();
	}

	final void onEnqueue()
	{
		queueSize++;
		// For example, a queue growing to 501 exceeds 500, so the threshold doubles to 1000 and
		// one report is sent.
		if (maxQueueSize < queueSize) {
			maxQueueSize = queueSize;
			if (overflowThreshold < maxQueueSize) {
				overflowThreshold *= 2;
				if (AgentConfig.isDebug()) {
					DebugReporter.report("message overflow "+ owner.getName());
				}
			}
		}
		else if (queueSize < 250) {
			overflowThreshold = 500;
		}
	}

	final void onDispatchStart(Message msg, String what, int code)
	{
		// The guard keeps the count from going negative, since runnables reach here through
		// onStart without a counted enqueue.
		if (queueSize > 0) {
			queueSize--;
		}
		
		lastDispatchTime = System.currentTimeMillis();
		
		if (msg == null) {
			// Copies are kept because the original message is recycled after dispatch.
			lastMessage = Message.obtain(null, code, what);
		}
		else {
			lastMessage = Message.obtain(msg);
		}
	}
	
	final void onDispatchEnd()
	{
		final long dispatchTime = System.currentTimeMillis();
		final long elapsedTime = dispatchTime - lastDispatchTime;

		messageCount++;
		totalIntervalMs += elapsedTime;
		
		if (maxIntervalMs < elapsedTime) {
			maxIntervalMs = elapsedTime;
			slowestMessage = Message.obtain(lastMessage);
		}
		
		if (elapsedTime < minIntervalMs) {
			minIntervalMs = elapsedTime;
		}
		
		final long interval = dispatchTime - startTime;
		final double frequency = calcFrequency(interval);
		// No frequency report is sent during the first second after startTime.
		if (frequencyThreshold < frequency && 1000 < interval) {
			frequencyThreshold *= 2;
			if (AgentConfig.isDebug()) {
				DebugReporter.report("frequency overflow "+ owner.getName());
			}
		}
		else if (frequency < 250.0) {
			frequencyThreshold = 500.0;
		}
	}

	private double calcFrequency(long interval)
	{
		// For example, 1500 messages over 3000 ms gives 500.0 msg/s; a non-positive interval gives
		// 0.
		return 0 < interval ? messageCount * 1000.0 / interval : 0.0;
	}

	final String describe()
	{
		String info = owner.tag + " PROFILE:";
		if (0 < messageCount)
		{
			final long curTime = System.currentTimeMillis();
			final long testTime = curTime - startTime;
	
			final double frequency = calcFrequency(testTime);

			// Integer division; this is reached only when messageCount is above 0.
			final long averageIntervalMs = totalIntervalMs / messageCount;

			info += " freq: " + String.format("%.1f", frequency) +" msg/s ("+ messageCount +"/"+ (testTime / 1000) +")"
					+" buf="+ maxQueueSize
					+" intv: ave="+ averageIntervalMs + " min="+ minIntervalMs +" max="+ maxIntervalMs +" "+ slowestMessage
					+" last: "+ lastMessage;
		}
		return info;
	}

	/**
	 * The byte argument only selects this package-visible constructor; its value is ignored.
	 */
	MessageProfiler(TaskScheduler owner, byte dummy)
	{
		this(owner);
	}
}
