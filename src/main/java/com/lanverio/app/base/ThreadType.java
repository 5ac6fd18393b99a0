package com.lanverio.app.base;

/**
 * 동일 유형의 TaskScheduler를 그룹지어 핸들러에서 임의의 스레드를 대표하도록 하는 열거형
 *
 * @see TaskScheduler
 */
public enum ThreadType
{
	/**
	 * 메인 쓰레드를 대표하는 유형
	 * 
	 * @see TaskScheduler
	 */
	MAIN,
	
	/**
	 * 작업 쓰레드를 대표하는 유형
	 * 
	 * @see TaskScheduler
	 */
	WORK
}
