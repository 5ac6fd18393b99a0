/*
 * Draws the myfi icon from the state held in the shared MyfiOverlay: four concentric arcs that
 * widen while connected, a Wi-Fi bitmap or one to four rings chosen by overlay.tickCount while
 * disconnected, two text lines when clicked, and up to four bars chosen by overlay.pulseCount when
 * cellular is allowed. onSizeChanged sizes the rings, bitmap box and text, and layoutBars sizes
 * the bars. onDraw draws only while overlay.arcState.animating is set, and gets later frames from
 * invalidate() or from tasks posted on overlay.handler.
 */
package com.lanverio.mao.ui2.myfi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * myfi 아이콘 custom view
 *
 */
@SuppressLint("ViewConstructor")
final class MyfiIconView extends View {

    /** arc용 paint */
    private Paint arcPaint;

    private Paint titlePaint;
    private Paint allowPaint;

    /**
     * Taken from overlay.disconnectedIcon in onSizeChanged; that drawable must be a BitmapDrawable
     * or the cast throws ClassCastException.
     */
    private Bitmap iconBitmap;
    /**
     * Double-size filtered copy of iconBitmap, drawn scaled into bitmapRect.
     */
    private Bitmap iconBitmapLarge;


    /** arc 원 1*/
    private RectF arcRect1 = new RectF();
    /** arc 원 2*/
    private RectF arcRect2 = new RectF();
    /** arc 원 3*/
    private RectF arcRect3 = new RectF();
    /** arc 원 4*/
    private RectF arcRect4 = new RectF();

    private RectF bitmapRect = new RectF();

    /** stroke 너비 */
    private float strokeWidth;

    final MyfiOverlay overlay;
    /**
     * The bar fields stay null until layoutBars runs, so it must be called after layout and before
     * the AllowedCellular state is drawn.
     */
    private Paint barPaint;
    private RectF barRect1;
    private RectF barRect2;
    private RectF barRect3;
    private RectF barRect4;

    /**
     * 생성자
     *
     * @param context context
     */
    public MyfiIconView(MyfiOverlay overlay, Context context) {
        super(context);

        this.overlay = overlay;

        if (arcPaint == null) {
            arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        if (titlePaint == null) {
            titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        if (allowPaint == null) {
            allowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);

        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setFakeBoldText(true);

        allowPaint.setTextAlign(Paint.Align.CENTER);
        allowPaint.setColor(Color.WHITE);
        allowPaint.setFakeBoldText(true);

    }

    /**
     * xml에서 미리 설정한 값이 아닌 기기 크기에 따라 값이 결정됨.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // stroke 굵기 fit
        strokeWidth = w / 14.0f;

        // 원 사각형들의 offset
        float mOffset1 = strokeWidth / 2;
        // Ring insets grow by two stroke widths, leaving one stroke width between rings, and the
        // half-width first inset keeps the outer stroke inside the view: with w = 140, strokeWidth
        // = 10 and the four rects are inset 5, 25, 45 and 65.
        float mOffset2 = mOffset1 + 4.0f * strokeWidth;
        float mOffset3 = mOffset1 + 6.0f * strokeWidth;

        // The bitmap box is inset by 30% of the height on both sides and starts 6% of the height
        // from the top: with w = h = 140, offset = 42 and oY = 8.4, giving a 56 by 56 box from
        // (42, 8.4) to (98, 64.4).
        float offset = (float)(h*30)/(float)100;
        float oY = ((float)20*offset)/(float)100;

        iconBitmap = ((BitmapDrawable) overlay.disconnectedIcon).getBitmap();
        iconBitmapLarge = Bitmap.createScaledBitmap(iconBitmap, iconBitmap.getWidth()*2, iconBitmap.getHeight()*2, true);

        // stroke 굵기 fit
        arcPaint.setStrokeWidth(strokeWidth);

        // 원들 (점점 크기가 줄어드는)
        arcRect1.set(mOffset1, mOffset1, w - mOffset1, h - mOffset1);

        arcRect2.set(strokeWidth * 2 + mOffset1, strokeWidth * 2 + mOffset1, w - strokeWidth * 2 - mOffset1, h - strokeWidth * 2 - mOffset1);
        arcRect3.set(mOffset2, mOffset2, w - mOffset2, h - mOffset2);
        arcRect4.set(mOffset3, mOffset3, w - mOffset3, h - mOffset3);

        bitmapRect.set(offset , oY, w - offset , oY + w - 2.0f * offset);

        // Integer division truncates before the float conversion: w = 140 gives sizes 36 and 39.
        titlePaint.setTextSize((w * 26)/100);
        allowPaint.setTextSize((w * 28)/100);


    }

    /**
     * 네모 중 그림 넣을 네모들 세팅
     */
    public final void layoutBars() {
        // Fresh rects are built from getWidth() and getHeight() on each call, so calling this
        // before layout gives zero-sized bars.
        barRect1 = new RectF();
        barRect2 = new RectF();
        barRect3 = new RectF();
        barRect4 = new RectF();
        if (barPaint == null) {
            barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.WHITE);

        float mWidth = (getWidth());
        float mHeight = (getHeight());

        // All four bars share a bottom at 58% of the height; their tops sit 40%, 28%, 16% and 4%
        // of the height from the top.
        float normal = mHeight - (mHeight*42)/(float)100;

        // 세로바들 넓이
        float iconWidth = mWidth/8.5f;

        // 세로바들 사이 여백
        float oY = iconWidth/3.5f;

        // Four bars and three gaps span 2 widths plus 1.5 gaps on each side of center, so starting
        // 1.7 gaps out puts the row 0.2 gap left of center. With w = h = 170: bar width 20, gap
        // about 5.71, x about 35.29, last bar ending about 132.43, tops 68, 47.6, 27.2 and 6.8,
        // bottom 98.6.
        float x = mWidth/2 - oY*1.7f - iconWidth*2;

        // 가장 큰 rect
        // 해당 위의 높이 TOP를 조절하여 step별 설정
        barRect1.set(x, mHeight-((mHeight*60)/(float)100), x+iconWidth, normal);
        barRect2.set(barRect1.right+oY, mHeight-((mHeight*72)/(float)100), barRect1.right+oY+iconWidth, normal);
        barRect3.set(barRect2.right+oY, mHeight-((mHeight*84)/(float)100), barRect2.right+oY+iconWidth, normal);
        barRect4.set(barRect3.right+oY, mHeight-((mHeight*96)/(float)100), barRect3.right+oY+iconWidth, normal);
    }

    /**
     * 상태에 따라 아이콘을 그리고 애니메이션 진행
     */
    @Override
    protected final void onDraw(Canvas canvas) {

        if (overlay.arcState.animating) {
            switch (overlay.state) {
                //내부 wifi 연결 상태의 아이콘
                case connected:
                    //4개의 원이 회전하다가 멈춤.
                    canvas.drawArc(arcRect1, overlay.arcState.startAngle, overlay.arcState.sweepAngle, false, arcPaint);
                    canvas.drawArc(arcRect2, overlay.arcState.startAngle, overlay.arcState.sweepAngle, false, arcPaint);
                    canvas.drawArc(arcRect3, overlay.arcState.startAngle, overlay.arcState.sweepAngle, false, arcPaint);
                    canvas.drawArc(arcRect4, overlay.arcState.startAngle, overlay.arcState.sweepAngle, false, arcPaint);

                    // The start moves back 1.3 degrees as the sweep grows 2.6, so the arc's middle
                    // stays fixed; from MyfiArcState's initial 270 and 0 it stays at the top.
                    // About 35 steps run before startAngle falls below 225, ending near start
                    // 224.5 and sweep 91. Each update shows in the next frame, and once the
                    // condition fails no further invalidate() is issued.
                    if(overlay.arcState.startAngle >= 225) {
                        //원호 시작부분
                        overlay.arcState.startAngle -= 1.3f;

                        //원호 넓이
                        overlay.arcState.sweepAngle += 2.6f;

                        invalidate();
                    }
                    break;

                case disconnected:

                    // Rings span 225 to 315 degrees, centered on the top, and are added from the
                    // innermost arcRect4 outward; tickCount 0 shows the bitmap and values above 4
                    // draw nothing.
                    switch (overlay.tickCount) {
                        case 0:
                            //wifi icon
                            canvas.drawBitmap(this.iconBitmapLarge, null, bitmapRect, null);

                            break;
                        case 1:
                            //1개만 그려진 상태
                            canvas.drawArc(arcRect4, 225.0f, 90.0f, false, arcPaint);
                            // awaitingTick keeps redraws of the same tick from posting tickTask
                            // more than once; it is never cleared in this class.
                            if (!overlay.awaitingTick) {
                                overlay.awaitingTick = true;
                                overlay.handler.postDelayed(overlay.tickTask, 115);
                            }
                            break;

                        case 2:
                            //2개만 그려진 상태
                            canvas.drawArc(arcRect3, 225.0f, 90.0f, false, arcPaint);
                            canvas.drawArc(arcRect4, 225.0f, 90.0f, false, arcPaint);
                            if (!overlay.awaitingTick) {
                                overlay.awaitingTick = true;
                                overlay.handler.postDelayed(overlay.tickTask, 115);
                            }
                            break;

                        case 3:
                            //3개만 그려진 상태
                            canvas.drawArc(arcRect2, 225.0f, 90.0f, false, arcPaint);
                            canvas.drawArc(arcRect3, 225.0f, 90.0f, false, arcPaint);
                            canvas.drawArc(arcRect4, 225.0f, 90.0f, false, arcPaint);
                            if (!overlay.awaitingTick) {
                                overlay.awaitingTick = true;
                                overlay.handler.postDelayed(overlay.tickTask, 115);
                            }
                            break;

                        case 4:
                            //4개 다 그려진 상태
                            canvas.drawArc(arcRect1, 225.0f, 90.0f, false, arcPaint);
                            canvas.drawArc(arcRect2, 225.0f, 90.0f, false, arcPaint);
                            canvas.drawArc(arcRect3, 225.0f, 90.0f, false, arcPaint);
                            canvas.drawArc(arcRect4, 225.0f, 90.0f, false, arcPaint);

                            if (!overlay.awaitingTick) {
                                overlay.awaitingTick = true;
                                overlay.handler.postDelayed(overlay.tickTask, 115);
                            }
                            break;
                    }


                    overlay.ticked = false;
                    break;

                case clicked:
                    // Baselines at 37% and 67% of the height, computed with integer division.
                    canvas.drawText("3G/LTE", getWidth()/2, (getHeight()*37)/100, titlePaint);
                    canvas.drawText("허용하기", getWidth()/2, (getHeight()*67)/100, allowPaint);
                    // Runs on every draw in this state, so each redraw queues another resetTask 7
                    // seconds out.
                    overlay.handler.postDelayed(overlay.resetTask, 7000);

                    break;

                case AllowedCellular:
                    // pulseCount 0 draws all four bars and each higher count drops the tallest one
                    // left, so 3 leaves only barRect1 and 4 draws none.
                    switch (overlay.pulseCount) {
                        //빈 상태
                        case 0:
                            canvas.drawRect(barRect1,barPaint);
                            canvas.drawRect(barRect2,barPaint);
                            canvas.drawRect(barRect3,barPaint);
                            canvas.drawRect(barRect4,barPaint);
                            break;

                        //바 한개 찬 상태
                        case 1:
                            canvas.drawRect(barRect1,barPaint);
                            canvas.drawRect(barRect2,barPaint);
                            canvas.drawRect(barRect3,barPaint);
                            break;

                        //바 두개 찬 상태
                        case 2:
                            canvas.drawRect(barRect1,barPaint);
                            canvas.drawRect(barRect2,barPaint);
                            break;

                        //바 세개 찬 상태
                        case 3:
                            canvas.drawRect(barRect1,barPaint);
                            break;

                        //바 모두 찬 상태
                        case 4:
                            // With no bars left, pulseTask is posted at once rather than delayed,
                            // again only while awaitingTick is clear.
                            if (!overlay.awaitingTick) {
                                overlay.awaitingTick = true;
                                overlay.handler.post(overlay.pulseTask);
                            }
                            break;
                    }

                    overlay.pulsed = false;
                    break;
            }
        }
    }

}
