/*
 * Shared integer codes, each distinct: PERSONAL is -1 and the rest run 0 to 6, so one switch can
 * tell them all apart.
 */
package com.synerix.intention.ui.base;

public class ViewUtil {
	/**
	 * 最新
	 */
	public final static int HOT = 0;
	/**
	 * 最热
	 */
	public final static int HEAT = 1;
	/**
	 * 隐私
	 */
	public final static int PERSONAL = -1;
	/**
	 * 刷新
	 */
	public final static int REFRESH = 2;
	/**
	 * 随机
	 */
	public final static int RANDOM = 3;
	/**
	 * 举报
	 */
	public final static int REPORT = 4;
	/**
	 * 审核
	 */
	public final static int CHECKPOST = 5;
	/**
	 * 新增
	 */
	public final static int SUBTITLE = 6;
}
