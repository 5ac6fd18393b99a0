package com.lanverio.mao.agent.wifi.ans.component;

/**
 * Callbacks from the agent. The start tasks call onScanStarted, onFinished, onCancel and
 * onConnectStateChanged from scheduled tasks.
 */
public interface CarrotControl {
	/**
	 * If status has been changed.
	 */
    public void onStatusChanged(String status, String feedback);

	public void onSwitchCandidate(String candidate, String bssid,
			String bssidComment, ApCandidate who, ApCandidate oldCandidate);

	/***
	 * Candidate 처리에 대한 콜백
	 * 
	 * @param candidate
	 *            후보
	 */
	public void onCandidateSelected(ApCandidate candidate);

	/**
	 * 사용자 설정/정책 변경 에 대한 콜백
	 * 
	 */
    public void onEnabledChanged(boolean enabled);

    public void onRecommendChanged(boolean recommend);

	/**
	 * 연결에 대한 콜백
	 * 
	 * @param onConnect
	 *            연결 성공 여부
	 * @param selectedCandidate
	 *            연결된 네트워크
	 * @param trigger
	 *            - Trigger
	 */
	public void onConnectStateChanged(int state, boolean onConnect,
			ApCandidate selectedCandidate, CarrotTrigger trigger);

	/**
	 * action에 대한 콜백
	 * 
	 * @param action
	 *            - action 타입
	 */
    public void onAction(CarrotAction action);

	/*
	 * MONITOR Callback
	 */

	public void onScanStarted();

	public void onConnected();

	public void onDisconnected();
	
	public void onReset();

	/*
	 * End MONITOR Callback
	 */
	/**
	 * 인터넷의 안정성에 대한 콜백
	 * 
	 * @param status
	 */
	public void onStability(CarrotStability status);

	/**
	 * The start task calls this just before onFinished when both connect options are off.
	 */
	public void onCancel();

	/**
	 * May be called more than once in one start run: after onScanStarted and again after onCancel.
	 */
	public void onFinished();
}
