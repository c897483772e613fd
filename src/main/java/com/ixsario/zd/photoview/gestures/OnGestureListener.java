package com.ixsario.zd.photoview.gestures;

/**
 * 手势监听类
 */
public interface OnGestureListener {

	/**
	 * 滚动事件
	 * @param dx
	 * @param dy
	 */
    public void onDrag(float dx, float dy);

	/**
	 * 快速滚动
	 * @param startX
	 * @param startY
	 * @param velocityX
	 * @param velocityY
	 */
    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

	/**
	 * 缩放
	 * @param scaleFactor
	 * @param focusX
	 * @param focusY
	 */
    public void onScale(float scaleFactor, float focusX, float focusY);
}
