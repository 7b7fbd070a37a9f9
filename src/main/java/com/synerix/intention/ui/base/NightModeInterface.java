package com.synerix.intention.ui.base;

/**
 * 夜间模式的UI变化
 */

public interface NightModeInterface {
    /**
     *
     * 设置白天模式
     */
	void setViewLight();

    /**
     * 设置夜间模式
     */
	void setViewNight();

    /**
     * 首次进入时的UI初始化
     */
	void initNight();
} // class end
