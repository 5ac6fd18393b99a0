package com.lanverio.mao.overlay;

// Overlay에서 오는 변경사항을 Agent로 전달하는 인터페이스
public interface OverlayCallback {

    // Overlay 상황에 따른 State 변경에 사용
    void reportState(OverlayState overlayState);

    // 모든 State를 다시 확인하도록 Agent에게 알릴 때 사용
    void reportAllStates();
}
