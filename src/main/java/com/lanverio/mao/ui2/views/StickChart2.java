/*
 * Lays out one horizontal bar whose length is barValue out of maxValue, with value text inside
 * near the bar end and unit text just past it. The constructor reads settings from styled
 * attributes and builds the paints and three children: a background view that paints the bar, a
 * value TextView and a unit TextView. onMeasure measures the texts and sizes the view, and
 * onSizeChanged then positions the children. onLayout is empty, so the children only move when the
 * size changes.
 */
package com.lanverio.mao.ui2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanverio.cleanwifi.StyleableIds;
import com.lanverio.mao.log.Logger;

public class StickChart2 extends ViewGroup {
	
	/**
	 * The log tag is unique per instance, built from the identity hash.
	 */
	private final String tag = "StickChart2@" + Integer.toHexString(hashCode());
	
	/**
	 * This is the area covered by the bar; its right edge marks the bar end.
	 */
	private RectF plotBounds;
	
	/**
	 * When true, the content height follows the value text instead of the suggested minimum
	 * height.
	 */
	private boolean wrapContentHeight;

	private int valueColor;
	private float valueTextSize;
	private float shadowRadius;
	private float maxValue;
	private float barValue;
	private int barColor;
	private String valueText;
	private String unitText;
	private float unitTextSize;
	
	/**
	 * Width reserved for the unit text: the width of five sample characters times unitCount, so 0
	 * reserves nothing.
	 */
	private int yAxisWidth;
	private int unitCount;
	
	/**
	 * Set to true in the constructor and never changed, so onSizeChanged always takes room for the
	 * unit text out of the bar width.
	 */
	private boolean rightAligned;
	
	/**
	 * Gap in pixels between the bar end and each text.
	 */
	private float margin;
	
	/**
	 * Measured in onMeasure and read in onSizeChanged to place the value text.
	 */
	private float valueWidth;
	private float valueHeight;	
	private TextPaint valuePaint;
	private TextView valueView;
	
	private float unitWidth;
	private float unitHeight;
	private TextPaint unitPaint;
	private TextView unitView;
	
	private Paint backgroundPaint;
	private StickChart2BackgroundView backgroundView;
	
	/**
	 * Package-visible so StickChart2BackgroundView can paint the bar with it.
	 */
	Paint barPaint;

	public StickChart2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.plotBounds = new RectF();
	    this.wrapContentHeight = true;
	    this.rightAligned = true;
		
		// load initial data
	    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.AU2Chart, defStyle, 0);
	    try {
	    	// The numbers are indices into the AU2Chart styleable array; each default applies when
	    	// that attribute is absent.
	    	wrapContentHeight = ta.getBoolean(26, true);
	    	valueColor 		  = ta.getColor(13, Color.BLACK);
	    	valueTextSize 	  = ta.getDimension(14, 20.0f);
	    	shadowRadius      = ta.getFloat(15, 0.0f);
	    	maxValue 		  = ta.getFloat(3, 100);
	    	barValue 		  = ta.getFloat(4, 50);
	    	barColor		  = ta.getColor(6, Color.GREEN);
	    	valueText		  = ta.getString(5);
	    	unitText	      = ta.getString(19);
	    	unitTextSize      = ta.getDimension(18, 20.0f);
	    	unitCount		  = ta.getInt(20, 0);
	    	margin 			  = ta.getDimension(10, 5.0f);
	    } finally {
	        // Recycling in finally releases the TypedArray even if a read throws.
	        ta.recycle();
	    }
	    
	    // A throw while building paints or children is logged under the instance tag and not
	    // rethrown, so construction still completes.
	    try {	    	
	    	PieChart.enableSoftwareLayer(this);
	    	
	    	barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	barPaint.setStyle(Paint.Style.FILL);
	    	barPaint.setColor(barColor);
			
			// Null or empty text becomes an empty string, so the layouts and TextViews always get
			// a non-null value.
			if (this.valueText == null || this.valueText.length() == 0) {
				this.valueText = "";
			}

			if (this.unitText == null || this.unitText.length() == 0) {
				this.unitText = "";
			}
	    	
	    	 this.valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	         this.valuePaint.setColor(valueColor);
	         this.valuePaint.setTextAlign(Paint.Align.LEFT);
	         if (shadowRadius > 0.0f) {
	             // The shadow has no offset and is only set when a radius is given.
	             this.valuePaint.setShadowLayer(shadowRadius, 0.0f, 0.0f, 0x99000000);
	         }
	         this.valuePaint.setTextSize(valueTextSize);
	         
	         this.valueView = new TextView(context);
	         this.valueView.setText(valueText);
	         // The size is passed as pixels because getDimension already returned pixels.
	         this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
	         this.valueView.setTextColor(valueColor);
	         this.valueView.setShadowLayer(shadowRadius, 0.0f, 0.0f, 0x99000000);
	         
	         this.unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	         this.unitPaint.setColor(valueColor);
	         this.unitPaint.setTextAlign(Paint.Align.LEFT);
	         if (shadowRadius > 0.0f) {
	             this.unitPaint.setShadowLayer(shadowRadius, 0.0f, 0.0f, 0x99000000);
	         }
	         this.unitPaint.setTextSize(unitTextSize);
	         
	         this.unitView = new TextView(context);
	         this.unitView.setText(unitText);
	         this.unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
	         // The unit text takes the bar color, while the value text uses valueColor.
	         this.unitView.setTextColor(barColor);
	         
			this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	this.backgroundPaint.setStyle(Paint.Style.FILL);
	         
	         
			// Children are added in drawing order, bar first, so both texts draw on top of it.
			this.backgroundView = new StickChart2BackgroundView(this, getContext());
			addView(backgroundView);
			
			addView(valueView);
			addView(unitView);
		} catch (Throwable t) {
			Logger.logErrorTrace("PROJX", tag, t);
		}
	}

	public StickChart2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure value
        Layout defaultValueLayout = buildLayout(valueText, valuePaint);
        // The value TextView's measured size, seeded by a one-line StaticLayout of the text,
        // becomes the value width and height used for placement.
        valueView.measure(defaultValueLayout.getWidth(), defaultValueLayout.getHeight());
        valueHeight = (float) valueView.getMeasuredHeight();
        valueWidth  = (float) valueView.getMeasuredWidth();
        
        Layout yAxisLayout = buildLayout("AAAAA", unitPaint);
        yAxisWidth = yAxisLayout.getWidth();
        // For example, a 60 px sample and unitCount 2 reserve 120 px.
        yAxisWidth = yAxisWidth * unitCount;
        
        // measure unit
        Layout defaultUnitLayout = buildLayout(unitText, unitPaint);
        unitView.measure(defaultUnitLayout.getWidth(), defaultUnitLayout.getHeight());
        unitHeight = (float) unitView.getMeasuredHeight();
        unitWidth  = (float) unitView.getMeasuredWidth();
        
        // calculate min dimensions
        int contentWidth  = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth()  + (int) valueWidth;
        // With wrapContentHeight, the height is the value text plus padding; otherwise it is the
        // suggested minimum plus padding.
        int contentHeight = !wrapContentHeight? getPaddingBottom() + getPaddingTop() + getSuggestedMinimumHeight() : getPaddingBottom() + getPaddingTop() + (int) valueHeight;
        
        
        // handle minimum width
        int viewWidth;
        switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
			case View.MeasureSpec.EXACTLY:
				// EXACTLY and UNSPECIFIED both grow the width to at least the content width.
				viewWidth = Math.max(contentWidth, View.MeasureSpec.getSize(widthMeasureSpec));
				break;
			case View.MeasureSpec.UNSPECIFIED:
				viewWidth = Math.max(contentWidth, View.MeasureSpec.getSize(widthMeasureSpec));
				break;
			case View.MeasureSpec.AT_MOST:
				// AT_MOST takes the content width as is, without comparing it to the limit.
				viewWidth = contentWidth;
				break;
			default:
				viewWidth = 0;
        }
        
        // handle minimum height
        int viewHeight;
        switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
			case View.MeasureSpec.EXACTLY:
				viewHeight = Math.max(contentHeight, View.MeasureSpec.getSize(heightMeasureSpec));
				break;
			case View.MeasureSpec.UNSPECIFIED:
				viewHeight = Math.max(contentHeight, View.MeasureSpec.getSize(heightMeasureSpec));
				break;
			case View.MeasureSpec.AT_MOST:
				// Under AT_MOST, the height is capped at the limit.
				viewHeight = Math.min(contentHeight, View.MeasureSpec.getSize(heightMeasureSpec));
				break;
			default:
				viewHeight = 0;
        }
        
        setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@SuppressLint("NewApi") @Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
       
		// Inner width and height after padding.
		float textWidth  = width  - (getPaddingLeft() + getPaddingRight());
		float textHeight = height - (getPaddingTop()  + getPaddingBottom());
		
		float plotWidth = textWidth;
		
		// When an axis width is reserved, the smaller of it and the unit width is taken off the
		// bar's full length; otherwise the unit width is. The margin is subtracted in both cases.
		if (rightAligned) {
			if (yAxisWidth > 0) {
				plotWidth = plotWidth - Math.min(yAxisWidth, unitWidth);
			} else {
				plotWidth = plotWidth - unitWidth;
			}
			plotWidth = plotWidth - (int) margin;
		}
		
		// Bar length scales by barValue/maxValue. For example, plotWidth 300, barValue 50 and
		// maxValue 100 give 150. A non-positive maxValue gives length 0.
		float point = maxValue > 0? (plotWidth * (barValue / maxValue)) : 0;
		
		plotBounds = new RectF(0, 0, point, textHeight);
        // The bar starts at the top-left padding corner.
        plotBounds.offsetTo(getPaddingLeft(), getPaddingTop());
        
        backgroundView.layout((int) plotBounds.left, (int) plotBounds.top, (int) plotBounds.right, (int) plotBounds.bottom);

        // The value text is right-aligned to end one margin before the bar end.
        float valueOffsetX1 = plotBounds.right - (valueWidth);
        valueOffsetX1 = valueOffsetX1 - margin;
        
        float valueOffsetX2 = plotBounds.right - margin;
        
        // value text does not fit left of the bar end: collapse it
        if (valueOffsetX1 < 0) {
        	// For example, bar end 40, value width 50 and margin 5 give -15, so the value view
        	// gets zero width.
        	valueOffsetX1 = 0;
        	valueOffsetX2 = 0;
        }
        
        // The value text is centered vertically within the bar.
        float valueOffsetY1 = plotBounds.top + (plotBounds.height() - valueHeight) / 2;
        float valueOffsetY2 = valueHeight + valueOffsetY1;
        
		valueView.layout((int) valueOffsetX1, (int) valueOffsetY1, (int) valueOffsetX2, (int) valueOffsetY2);
		
		// The unit text starts one margin past the bar end and is centered vertically the same
		// way.
		unitView.layout(
				(int) plotBounds.right + (int) margin, 
				(int) plotBounds.top + (int) ((plotBounds.height() - unitHeight) / 2),
				(int) plotBounds.right + (int) unitWidth + (int) margin, 
				(int) plotBounds.top + (int) ((plotBounds.height() - unitHeight) / 2) + (int) unitHeight
				);
	}

	/**
	 * Empty because the children are placed in onSizeChanged; a layout pass without a size change
	 * leaves them where they are.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
		
    private static Layout buildLayout(CharSequence text, TextPaint paint) {
    	// The width is the text's desired width rounded up, so the text stays on one line unless
    	// it contains line breaks.
    	return new StaticLayout(text, paint, (int) Math.ceil(Layout.getDesiredWidth(text, paint)), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
	}
    

}
