package com.velverix.enterprisecontact.processbutton;

/**
 * 切换 ActionProcessButton 的状态：0 普通，1..99 忙碌，100 完成。
 */
public class ButtonProgressHelper {

    /**
     * 进入忙碌状态
     */
    public void start(ActionProcessButton button) {
        // 1 is the lowest busy value; with no mode set, the bar is 1% wide.
        button.setProgress(1);
    }

    /**
     * 设置进度：0 回到普通状态，100 为完成状态
     */
    public void setProgress(ActionProcessButton button, int progress) {
        // Out-of-range values are clamped by the button.
        button.setProgress(progress);
    }
}
