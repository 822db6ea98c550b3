/*
 * Lays out one month as a grid of DayView cells, seven to a row, each cell cellWidth wide and 0.9
 * times that tall. The children are expected as seven weekday headers followed by the day cells,
 * and setDate records which weekday the 1st falls on so layout can shift the first day cell.
 * onMeasure derives the height from the row count, and onLayout places the cells. When this view
 * is a ViewPager page, the pager's tag holds the selected DayView across all pages.
 * setCurrentSelectedView toggles that tag, redraws the affected cells and lets the chosen cell
 * broadcast its date.
 */
package com.ixvenor.boomcare_thermometer.Calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixvenor.boomcare_thermometer.Calendar.util.DimensionUtils;
import com.ixvenor.boomcare_thermometer.R;

import java.util.Calendar;

public class CalendarView extends ViewGroup {
    /**
     * Milliseconds of any moment in the shown month, in the default time zone.
     */
    private long date;
    /**
     * Calendar.DAY_OF_WEEK of the 1st of the month, from 1 (Sunday) to 7 (Saturday).
     */
    private int firstDayOffset;
    private int textSize = 40;
    private int highlightColor = Color.BLUE;
    /**
     * Static, so every instance shares the array and each constructor reloads it; DayView reads it
     * by header index.
     */
    public static String[] weekDays;

    private final int screenWidth;
    private final int cellWidth;

    public CalendarView(Context context, AttributeSet attrs){
        super(context, attrs);

        createPaint(Color.BLUE);
        createPaint(highlightColor);

        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // Seven columns share the screen width minus 35 dp; at 1080 px and density 3 that is (1080
        // - 105) / 7 = 139 px per cell.
        cellWidth = (screenWidth - (int)DimensionUtils.toPx(getContext(), 35)) / 7;
        weekDays = getResources().getStringArray(R.array.day_of_week);
    }

    private Paint createPaint(int color){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);

        return paint;
    }

    public void setFirstDayOffset(int dayOfWeek, int daysInMonth) {
        firstDayOffset = dayOfWeek;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int left, top, right, bottom, rowHeight = 0, childNum;
        left = this.getPaddingLeft();
        top = this.getPaddingTop();
        right = this.getMeasuredWidth() - this.getPaddingRight();
        bottom = this.getMeasuredHeight() - this.getPaddingBottom();

        int width = right - left;
        int height = bottom - top;
        int w, h;
        View child;

        for (childNum = 0; childNum < childCount; childNum++) {
            child = this.getChildAt(childNum);
            if (child.getVisibility() == GONE) {
                return;
            }

            // Available width and height are upper bounds for the child.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

            // Children are measured, but each is laid out at the fixed cell size, so a 139 px cell
            // is 125 px tall.
            w = cellWidth;
            h = (int) (w * 0.9);

            // If this exceeds, then move to next line.
            if (left + w >= right) {
                left = this.getPaddingLeft();
                top += rowHeight;
                rowHeight = 0;
            }

            // The eighth child is the 1st of the month, placed in column firstDayOffset - 1; a
            // month starting on Wednesday (4) puts it 3 * w from the left, and later cells follow
            // on from there.
            if (childNum == 7) {
                left = (firstDayOffset - 1) * w;
            }

            // The cursor moves one cell right after each child, so a cell that would reach the
            // right edge wraps to a new row first.
            int childRight = left + w;
            child.layout(left, top, childRight, top + h);
            if (rowHeight < h) {
                rowHeight = h;
            }
            left = childRight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get count of children
        int count = this.getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;
        int spec = 0;
        int height = 0;
        View child;
        int length = 0;
        int totalWidth = 0;

        for (int i = 0; i < count; i++) {
            child = this.getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            // Measure child views
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            totalWidth += child.getMeasuredWidth();

            if (totalWidth / screenWidth > length) {
                maxHeight += child.getMeasuredHeight();
                length++;
            } else {
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }

            spec = ViewGroup.combineMeasuredStates(spec, child.getMeasuredState());
        }

        // The weekday row, the blank cells before the 1st and the days, seven to a row: a month
        // of 31 days starting on Saturday (7) fills 7 + 6 + 31 = 44 cells, so 7 rows.
        int rows = (int) Math.ceil((count + firstDayOffset - 1) / 7.0);

        // The height comes only from the rows and cellWidth, each row as tall as onLayout makes
        // it, not from the children's measured heights.
        height = (int) (rows * (cellWidth * 0.9));
        // The width is the widest child, at least the suggested minimum, fitted to the parent's
        // width spec.
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        // An AT_MOST spec of the largest measurable size lets the row-based height pass through
        // resolveSizeAndState unchanged.
        int heightSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        this.setMeasuredDimension(ViewGroup.resolveSizeAndState(maxWidth, widthMeasureSpec, spec), ViewGroup.resolveSizeAndState(height,
                heightSpec, spec << 16));

        // Writing the result into the layout params fixes this height for the parent; it needs
        // layout params to be set, so it only works once the view is attached.
        this.getLayoutParams().height = this.getMeasuredHeight();
    }

    /**
     * Toggles the selection shared by all month pages through the ViewPager's tag: tapping the
     * selected cell again clears it without a broadcast, and tapping another cell selects it and
     * broadcasts its date.
     */
    public void setCurrentSelectedView(View dayView) {
        if (this.getParent() instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) getParent();
            View recentlySelectedDay = (View) viewPager.getTag();
            // The previous selection may sit on another page, so every page is searched for the
            // cell with the same date and redrawn, which drops its highlight.
            if (recentlySelectedDay != null) {
                for (int month = 0; month < viewPager.getChildCount(); month++) { // For each month
                    // The inner bound is this page's child count, and getChildAt returns null past
                    // a page's end, which the null check below skips.
                    for (int day = 0; day < this.getChildCount(); day++) {
                        CalendarView calendarView = (CalendarView) viewPager.getChildAt(month);
                        DayView cell = (DayView) calendarView.getChildAt(day);
                        if (cell != null) {
                            // Header cells carry no date tag and are passed over; the dated cells'
                            // tags are the Long set by DayView.setDate.
                            if (cell.isDayOfWeekMode()) { // For day of week
                            } else {
                                if (cell.isSameDay((long) cell.getTag(), (long) recentlySelectedDay.getTag())) {
                                    cell.invalidate();
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (recentlySelectedDay == dayView) {
                viewPager.setTag(null);
                return;
            }

            // The tag is set before invalidate, so onDraw already sees this cell as selected.
            viewPager.setTag(dayView);
            dayView.invalidate();
            ((DayView) dayView).sendClickDay();
        }
    }

    public void setDate(long date) {
        this.date = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Moving to the 1st gives the weekday the grid offset is based on, in the default time
        // zone.
        calendar.set(Calendar.DATE, 1); // first day of month

        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK);
        invalidate();
    }
}
