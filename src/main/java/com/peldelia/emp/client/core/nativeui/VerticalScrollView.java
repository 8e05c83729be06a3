/*
 * Vertical scroll view that can animate itself to a given y offset and report arrival through
 * EventManager. It also declines to intercept gestures that are mostly horizontal. scrollToY
 * stores the start offset and the target, then runs a Scroller from zero. Each computeScroll moves
 * to the start plus the scroller's current value, and fires modelId + "onScrollYEnd" once when
 * that sum equals the target. onInterceptTouchEvent sums absolute x and y movement since
 * ACTION_DOWN to decide whether to intercept.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

public class VerticalScrollView extends ScrollView {


    private GestureDetector gestureDetector;

    protected String modelId = "";
    protected BaseActivity context = null;

    /**
     * constructor
     *
     * @param context           Android Environment
     * @param modelId           model id used as prefix of the callback event
     */
    public VerticalScrollView(Context context, String modelId) {
        super(context);
        // The context must be a BaseActivity, or the cast throws ClassCastException.
        this.context = (BaseActivity) context;
        this.modelId = modelId;
        // The detector's listener only logs flings, and long press is disabled.
        gestureDetector = new GestureDetector(new GestureListener());
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * constructor
     *
     * @param context           Android Environment
     * @param attrs             Attr
     */
    public VerticalScrollView(Context context, AttributeSet attrs) {
        // Leaves context null, modelId empty and no detector. Only the other constructor prepares
        // the scroll-end callback.
        super(context, attrs);
    }

    // 日志输出已关闭
    private void Log(String s) {

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            android.util.Log.i("test", "onFling  -----------------------");
            android.util.Log.i("2222", "" + velocityX);
            android.util.Log.i("2222", "" + velocityY);
            // Logs both fling velocities and returns the default listener result.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private Scroller mScroller;// 用于实现平滑的滚屏效果
    /**
     * startY is the offset when scrollToY was called, fy is the target, and currentFired limits
     * the end event to one per scrollToY.
     */
    private int startY = 0;
    private int fy = 0;
    private boolean currentFired = false;

    @Override
    public void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            android.util.Log.e("Y+s", mScroller.getCurrY() + "||" + startY);
            // The scroller counts from 0 to fy - startY, so startY is added back. For example, at
            // offset 100, scrollToY(400, 300) animates 0 to 300 and scrolls 100 to 400.
            scrollTo(0, startY + mScroller.getCurrY());// 实现不断的滚屏，有一种循环的效果
            // The event needs an exact match with fy. The flag keeps further frames at the target
            // from sending it again until scrollToY resets it.
            if (fy == mScroller.getCurrY() + startY && !currentFired) {
                android.util.Log.e("fire onScrollYEnd :fy+mScroller.getCurrY()", fy + "||" + mScroller.getCurrY());
                currentFired = true;
                EventManager.callBack(context, modelId + "onScrollYEnd", "");
            }
        }
        super.computeScroll();
    }

    public void scrollToY(int fy, int duration) {
        // Each call builds a new Scroller, so a scroll already in progress is no longer followed.
        mScroller = new Scroller(getContext());// 如果有配置Interpolator，需要写成：mScroller = new
        // Scroller(getContext(), LinearInterpolator);
        startY = getScrollY();

        this.fy = fy;
        currentFired = false;
        // 从当前位置滚动到 fy
        mScroller.startScroll(0, 0, 0, fy - startY, duration);// 平滑滚屏duration毫秒时长
        invalidate();// 请求重绘，驱动 computeScroll
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 保存上次触发的点
                yDistance = xDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Totals add absolute steps, so wiggling sideways still grows xDistance. Moves of
                // -2 then +2 in x give 4.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;

                // x的滑动距离大，表示希望左右滑--->不拦截，自己处理
                if (xDistance > yDistance) {
                    // Mostly horizontal motion is left to the child views. For example, totals of
                    // x 12 and y 4 give false. With y equal or larger, ScrollView's own decision
                    // applies.
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Per-gesture tracking state, cleared on ACTION_DOWN and kept between the move events.
     */
    private float lastX;
    private float lastY;
    private float xDistance, yDistance;

}
