package com.ixsario.zd.photoview.gestures;

import android.view.MotionEvent;

/**
 * 手势监听
 * @ClassName GestureDetector
 */
public interface GestureDetector {

    /**
     * 是否在处理缩放
     * @return true if is scaling now
     */
    boolean isScaling();

    /**
     * 分析Motion事件并且调用合适的监听事件
     *
     * @param ev The current motion event. 动作事件
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * 设置手势监听器
     * @param listener
     */
    void setOnGestureListener(OnGestureListener listener);

}
