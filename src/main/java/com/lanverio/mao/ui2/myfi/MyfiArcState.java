package com.lanverio.mao.ui2.myfi;

/**
 * 애니메이션 관련 state
 *
 */
public final class MyfiArcState {
    /** animating 여부 */
    public boolean animating = false;

    /** 원호 시작 offset */
    public float offset = 0;

    /** 원호 시작부분 */
    public float startAngle = 270;

    /** 원호 너비 */
    public float sweepAngle = 0;

    /** 애니메이션 변화율 */
    public int step = 5;
}
