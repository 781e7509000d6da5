/*
 * Implementers get one no-argument call per tap, with no view passed.
 */
package com.norvetra.util.view;

/**
 * TopBar 左右按钮的点击回调
 */
public interface TopBarClickListener {

    void leftBtnClick();

    void rightBtnClick();
}
