package com.lanverio.mao.ui2.myfi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * myfi 클릭시 그려지는 원
 *
 */
@SuppressLint("ViewConstructor")
final class MyfiCircleView extends View {

    /** circle용 paint */
    private Paint circlePaint;

    /**클릭했을 때 배경 원을 그리기 위한 x축 좌표, y축 좌표*/
    private float cX, cY;
    /**클릭했을 때 배경 원을 그리기 위한 반지름*/
    private float rR;

    final MyfiOverlay overlay;


    public MyfiCircleView(MyfiOverlay overlay, Context context) {
        super(context);

        this.overlay = overlay;
        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.parseColor("#F6F6F6"));

    }

    /**
     * xml에서 미리 설정한 값이 아닌 기기 크기에 따라 값이 결정됨.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        cX = w / 2f;
        cY = h / 2f;

        // The radius is the smaller half-dimension so the circle fits the view; 200 x 300 gives
        // radius 100.
        if(cY >= cX) {
            rR = cX;
        } else {
            rR = cY;
        }
    }

    /**
     * 클릭했을 때 호출하여 원을 그림
     */
    @Override
    protected final void onDraw(Canvas canvas) {

        // Both conditions must hold; otherwise the view stays blank.
        if (overlay.arcState.animating && overlay.state == MyfiState.clicked) {

            canvas.drawCircle(cX, cY, rR, circlePaint);

        }

    }

}
