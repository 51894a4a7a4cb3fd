/*
 * Makes a floating action button draggable inside its parent view and snaps it to the nearest
 * parent edge when the finger lifts. onTouch drives the whole gesture: ACTION_DOWN records the
 * finger's offset from the button, ACTION_MOVE moves the button by that offset clamped to the
 * parent, and ACTION_UP treats a small movement as a click and a larger one as a drag, which
 * backToSide settles against an edge. Each touch event also restores the normal icon and tint and
 * reschedules a handler message that switches to a faded look after MFAB_DELAY_TIME.
 */
package com.application.yongbao.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.application.yongbao.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * FloatingActionButton is moveable
 * in a.k.a if you drag FAB, the FAB automatically back to 
 * the side when release your finger.
 *
 */

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * Largest movement in pixels, per axis, between down and up for the gesture to still count as
     * a click; both offsets must be strictly below it.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;  // 點Button誤差範圍
    private float downRawX, downRawY;                      // 按下的xy座標
    /**
     * Button position minus finger raw position at ACTION_DOWN; adding it to a later raw position
     * keeps the grab point under the finger while dragging.
     */
    private float dX, dY;                                  // downRawX和TouchButton原有的x值差
    /**
     * Static, so every instance shares the custom size read by the most recently constructed
     * button; it serves as both width and height in resetPosition and backToSide.
     */
    private static int MFAB_SIZE;                          // FAB尺寸寬 (取customSize)
    /**
     * The view from the latest onTouch call; the handler's fade message changes this view's icon
     * and tint.
     */
    private MovableFloatingActionButton mFab;              // FAB本身
    private static final int SET_MFAB_ALPHA = 0;           // handler 用
    /**
     * Delay in milliseconds after the last touch event before the faded look is applied.
     */
    private static final int MFAB_DELAY_TIME = 3000;       // handler delay time
    private static final int DURATION = 300;               // dur : 0為瞬移,300為平滑

    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor after the superclass constructor has read the XML attributes, so
     * getCustomSize returns the size declared there.
     */
    private void init() {
        MFAB_SIZE = getCustomSize();  // get from xml
        setOnTouchListener(this);     // FAB touch listener

    }

    /**
     * 回到初始的角落
     */
    public void resetPosition(){
        // The parent must be a View that is already laid out, because its current width and height
        // fix the bottom-right corner the button jumps to with no animation.
        View rootView = (View) getParent();
        int rootWidth = rootView.getWidth();
        int rootHeight = rootView.getHeight();

        animate()
                .x(rootWidth - MFAB_SIZE)
                .y(rootHeight - MFAB_SIZE)
                .setDuration(0)
                .start();
    }

    /**
     * 彈回角落
     */
    private void backToSide(View v,MotionEvent event){

        // 如果在開始前按下的物件是MovableFloatingActionButton
        // 手指鬆開時呼叫
        View rootView = (View) v.getParent(); // get parent
        int rootWidth = rootView.getWidth();
        int rootHeight = rootView.getHeight();
        float finalX = 0;
        float finalY = 0;
        int[] rootLocation = new int[2];       // the parent on the screen: raw xy to parent xy
        rootView.getLocationOnScreen(rootLocation);
        // Converts the finger's screen coordinates to parent coordinates, so the chosen edge is
        // the one nearest the release point rather than the button's corner.
        float raw_x = event.getRawX() - rootLocation[0];
        float raw_y = event.getRawY() - rootLocation[1];
        float left = raw_x;                    // 距左
        float up = raw_y;                      // 距上
        float right = rootWidth - raw_x;       // 距右
        float bottom = rootHeight - raw_y;  // 距下

        // Ties are settled in check order: left, top, right, bottom. Example: parent 1000x2000,
        // MFAB_SIZE 100, release at (100, 500) gives left 100, up 500, right 900, bottom 1500, so
        // the left edge wins, finalX stays 0 and finalY is 500 - 50 = 450.
        if(left <= up && left <= right && left <= bottom){   // 左邊最短
            // MFAB_SIZE/2 is integer division, so for an odd size the half is rounded down before
            // the button is centred on the finger's y.
            finalY = raw_y - MFAB_SIZE/2;

            // 如果y座標超出上方
            if(finalY < 0) {
                finalY = 0;
            }
            else {
                // 如果y座標超出下方
                if (finalY + MFAB_SIZE > rootHeight) {
                    finalY = rootHeight - MFAB_SIZE;
                }
            }

        }
        else if (up <= left && up <= right && up <= bottom){  // 上面最短
            // finalY stays 0, which pins the button to the top edge while x follows the finger and
            // is clamped to the parent width.
            finalX = raw_x - MFAB_SIZE/2;

            // 如果X座標超出左方
            if(finalX < 0) {
                finalX = 0;
            }
            else if(finalX+MFAB_SIZE > rootWidth){
                finalX = rootWidth-MFAB_SIZE;
            }
        }
        else if(right <= left && right <= up && right <= bottom){        // 右邊最短
            // finalX already equals rootWidth - MFAB_SIZE, so its checks change it only when the
            // parent is narrower than the button, and then they set it to 0.
            finalX = rootWidth - MFAB_SIZE;
            finalY = raw_y - MFAB_SIZE/2;

            // 如果X座標超出左方
            if(finalX < 0) {
                finalX = 0;
            }
            else if(finalX+MFAB_SIZE >rootWidth){
                finalX = rootWidth-MFAB_SIZE;
            }

            // 如果y座標超出上方
            if(finalY < 0) {
                finalY = 0;
            }
            else if(finalY + MFAB_SIZE > rootHeight){
                finalY = rootHeight - MFAB_SIZE;
            }
        }
        else {  // 如果bottom最短
            finalX = raw_x - MFAB_SIZE/2;
            finalY = rootHeight - MFAB_SIZE;

            // 如果X座標超出左方
            if(finalX < 0) {
                finalX = 0;
            }
            else if(finalX+MFAB_SIZE > rootWidth){
                finalX = rootWidth-MFAB_SIZE;
            }

            // 如果y座標超出上方
            if(finalY < 0) {
                finalY = 0;
            }
            else if(finalY + MFAB_SIZE > rootHeight){
                finalY = rootHeight - MFAB_SIZE;
            }
        }

        // The snap runs over DURATION milliseconds, unlike the zero-duration moves made during the
        // drag.
        v.animate()
                .x(finalX)  // 回到邊界
                .y(finalY)
                .setDuration(DURATION)
                .start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_MFAB_ALPHA:
                    mFab.setImageResource(R.mipmap.icon_home_fab_a);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_alpha_bg_color)));
                    break;
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // FAB開始動後消除handler message
        mFab = (MovableFloatingActionButton) view;
        // This runs for every event, including each ACTION_MOVE, so the faded look appears only
        // after the button has gone untouched for MFAB_DELAY_TIME.
        mFab.setImageResource(R.mipmap.icon_home_fab);
        mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_bg_color)));
        // Removing before sending keeps at most one fade message pending.
        mHandler.removeMessages(SET_MFAB_ALPHA);

        // 停手後啟動handler message
        mHandler.sendEmptyMessageDelayed(SET_MFAB_ALPHA, MFAB_DELAY_TIME);

        switch (event.getAction()) {

            // 手指點下
            case MotionEvent.ACTION_DOWN:
                // 紀錄RawX、MRawY 和 X、Y 的差距dX,dY
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Example: button at x 200 and finger down at raw x 250 give dX = -50; moving the
                // finger to raw x 400 then places the button at 350.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Returning true claims the gesture so that the later MOVE and UP events reach
                // this listener.
                return true;

            // 手指移動
            // X = 不能超過滑鼠座標+和原始座標差距
            // MY = MY+和原始座標差距
            case MotionEvent.ACTION_MOVE:

                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // X = 不能超過滑鼠座標+和原始座標差距
                float newX = event.getRawX() + dX;
                // The lower bound is applied before the upper one, so when the parent is narrower
                // than the button the result is parentWidth - viewWidth, a negative x.
                newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
                newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

                // Y = 不能超過滑鼠座標+和原始座標差距
                float newY = event.getRawY() + dY;
                newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
                newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

                // 移動
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true;

            // 手指放開
            case MotionEvent.ACTION_UP:
                // checking drag distance to tell a click from a move
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                // Movement is measured only from the down point, so a drag that ends near its
                // start still counts as a click. Example: offsets of 6 and 8 call performClick,
                // while an offset of 12 on either axis snaps the button to an edge.
                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // 誤差範圍內->判斷為TOUCH->return performClick()
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    // 點button處理
                    return performClick();

                }
                // 誤差範圍外->判斷為MOVE->return true
                else {
                    // 彈回去吧
                    backToSide(view,event);
                    return true;
                }
            // Other actions, such as ACTION_CANCEL, go to the superclass touch handling, and a
            // cancelled drag is not snapped to an edge.
            default:
                return super.onTouchEvent(event);
        }
    }

}
