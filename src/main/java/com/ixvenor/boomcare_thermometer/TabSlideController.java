/*
 * Animates tab switches in a TabHost and lets horizontal flings change the tab. The owner passes
 * window touches to onTouchEvent, and the GestureDetector turns them into flings. The inner
 * listener picks the neighbouring tab and calls setCurrentTab. When this object is the host's
 * tab-change listener, onTabChanged then slides the old and new content views in opposite
 * directions. lastTabIndex and lastView are shared by both paths but change only in onTabChanged,
 * so a fling always steps from the tab last reported as changed.
 */
package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * 탭 전환 시 탭의 contentView에 슬라이드 애니메이션 적용
 */
class TabSlideController implements TabHost.OnTabChangeListener {
    private TabHost tabHost;

    /**
     * Starts at 0 and is changed only by onTabChanged; the fling handler counts from it.
     */
    private int lastTabIndex;
    /**
     * The content view shown before the latest change; it gets the slide-out animation on the next
     * change.
     */
    private View lastView;

    private GestureDetector swipeDetector;

    TabSlideController(Context activity, TabHost tabHost) {
        // fling detector 등록
        this.tabHost = tabHost;
        this.lastView = tabHost.getCurrentView();

        // Must run after tabHost is assigned, because the listener's constructor reads the tab
        // count from it.
        this.swipeDetector = new GestureDetector(activity, new TabFlingListener());
    }

    /**
     * Gets every touch of the activity's window before its views do, so that a fling over a list
     * that takes the touches moves the tabs too; the views still get each touch.
     */
    void onTouchEvent(MotionEvent event) {
        swipeDetector.onTouchEvent(event);
    }
    /**
     * Fling event handler
     */
    private class TabFlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distances are in pixels and the velocity in pixels per second, as MotionEvent and
         * GestureDetector report them; none are scaled by screen density.
         */
        private static final float SWIPE_MIN_DISTANCE = 120;
        private static final float SWIPE_THRESHOLD_VELOCITY = 200;
        private static final float SWIPE_THRESHOLD_HEIGHT = 250;

        private int tabCount;

        TabFlingListener() {
            // The count is read once, so only tabs that exist when this controller is built can be
            // reached by a fling.
            this.tabCount = tabHost.getTabContentView().getChildCount();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // fling 동작이 너무 아래거나 위 거면 취소
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_THRESHOLD_HEIGHT) {
                return false;
            }

            // swipe 처리를 위해 다음 탭 계산; a fling too short or too slow keeps the current tab
            int nextTab = lastTabIndex;

            // Example: going from x 400 to x 250 at -800 px/s moves 150 > 120 leftward at speed
            // 800 > 200, so the next tab is chosen. The same motion ending at x 300 (only 100 px)
            // keeps the current tab.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                nextTab = lastTabIndex + 1; // 왼쪽으로 스와이프하면 다음 탭
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                nextTab = lastTabIndex - 1; // 오른쪽으로 스와이프하면 이전 탭
            }

            // 다음 탭이 유효 범위 안에 있으면 탭 변경
            if (nextTab < 0 || nextTab > tabCount - 1) {
                // Going past either end, such as a left fling on the last tab, leaves the tab
                // unchanged and reports the fling as not handled.
                return false;
            }

            // This call leads to onTabChanged, which runs the slide animation and updates
            // lastTabIndex.
            tabHost.setCurrentTab(nextTab);

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * In each of these four builders the X offsets are fractions of the parent's width. For
     * example, -1.0 to 0.0 starts one full width to the left and ends in place, and the Y offsets
     * stay at 0.
     */
    private Animation slideInFromLeft() {
        TranslateAnimation slideInFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        return applyAnimationDefaults(slideInFromLeft);
    }

    private Animation slideInFromRight() {
        TranslateAnimation slideInFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        return applyAnimationDefaults(slideInFromRight);
    }

    private Animation slideOutToLeft() {
        TranslateAnimation slideOutToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        return applyAnimationDefaults(slideOutToLeft);
    }

    private Animation slideOutToRight() {
        TranslateAnimation slideOutToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        return applyAnimationDefaults(slideOutToRight);
    }

    private Animation applyAnimationDefaults(Animation animation) {
        // Every slide lasts 240 ms and speeds up toward its end.
        animation.setDuration(240);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    public void onTabChanged(String tabId) {
        View view = tabHost.getCurrentView();

        // Moving to a higher index slides the old view out to the left and the new one in from the
        // right. Any other change, including reselecting the same index, uses the mirrored pair.
        if (tabHost.getCurrentTab() > lastTabIndex) {
            lastView.setAnimation(slideOutToLeft());
            view.setAnimation(slideInFromRight());
        } else {
            lastView.setAnimation(slideOutToRight());
            view.setAnimation(slideInFromLeft());
        }

        // Stored so the next change knows which view to slide out and which direction counts as
        // forward.
        lastView = view;
        lastTabIndex = tabHost.getCurrentTab();
    }
}
