/*
 * Maps a numeric shape style code to fill, border and shader colours and widths for drawShapes.
 * Each value defaults to -1, which means not set. drawShapes skips the fill or the border when its
 * value is -1, and codes with no case, such as 12, 13 or 15, leave both unset.
 */
package com.jalbemex.frm.drawmap;

/** 绘制样式 */
public class DrawStyle {
	private int style = -1;
	private int colorfill = -1;
	private int colorborder = -1;
	private double widthborder = -1;
	private int colorShader = -1;
	private int widthShader = -1;

	/**
	 * Constructor
	 * @param mStyle 绘制样式
	 */
	public DrawStyle(int mStyle) {
		super();
		this.style = mStyle;
		switch (mStyle) {
			case 1 :{
				// -1 equals 0xFFFFFFFF, the unset marker, so white is drawn one step below it.
				this.colorfill = 0xFFFFFFFE;//白色，不能为真白
			} break;
			case 2 : {
				this.colorfill = 0xFFEFF3F7;
			} break;
			case 3 :{
				this.colorfill = 0xFFF1EADE;
				this.colorborder = 0xFFCCCCCB;//边界色
				// Border width in pixels, passed to Paint.setStrokeWidth through getWidthborder.
				this.widthborder = 0.2;
			} break;
			case 4 :{
				this.colorfill = 0xFFD2D4D6;
				this.colorborder = 0xFFDD9D68;//边界色
				this.widthborder = 0.2;
			} break;
			case 5 :{
				this.colorfill = 0xFFF8F8D7;
				this.colorborder = 0xFFDD9D68;
				this.widthborder = 0.2;
			} break;
			case 6 :{
				this.colorfill = 0xFFFCE2E6;
				this.colorborder = 0xFFDCABBC;
				this.widthborder = 0.2;
			} break;
			case 7 :{
				this.colorfill = 0xFFFCDDBD;
				this.colorborder = 0xFFDD9D68;
				this.widthborder = 0.2;
			} break;
			case 8 :{
				// Outline only: no fill, and a 2 px border.
				this.colorfill = -1;
				this.colorborder = 0xFFA56E56;
				this.widthborder = 2;
			} break;
			case 9 :{
				// Sets only the shader colour and width; fill and border stay at -1.
				this.colorfill = -1;
				this.colorShader = 0xFF706654;
				this.widthShader = 2;
			} break;
			case 10 :{
				this.colorfill = 0xFFF1EADE;
				this.colorborder = 0xFFCCCCCB;
				this.widthborder = 0.2;
			} break;
			case 11 :{
				this.colorfill = 0xFFFECF65;
			} break;
			case 14 :{
				this.colorfill = 0xFFFFFFFE;
				this.colorborder = 0xFFA86139;
				this.widthborder = 2;
			} break;
		}
	}

	/**
	 * 重置样式值（不含widthShader）
	 */
	public void clean(){
		// After this call getColorfill and getColorborder return -1, so drawShapes paints neither
		// fill nor border.
		this.style = -1;
		this.colorfill = -1;
		this.colorborder = -1;
		this.widthborder = -1;
		this.colorShader = -1;
	}

	/**
	 * @return the colorShader
	 */
	public int getColorShader() {
		return colorShader;
	}

	/**
	 * @return the colorborder
	 */
	public int getColorborder() {
		return colorborder;
	}

	/**
	 * @return the colorfill
	 */
	public int getColorfill() {
		return colorfill;
	}

	/**
	 * @return the style
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * @return the widthShader
	 */
	public int getWidthShader() {
		return widthShader;
	}

	/**
	 * Narrows the stored double to the float that Paint.setStrokeWidth takes.
	 */
	public float getWidthborder() {
		return (float) widthborder;
	}

	/**
	 * @param s the style to set
	 */
	public void setStyle(int s) {
		this.style = s;
	}
}
