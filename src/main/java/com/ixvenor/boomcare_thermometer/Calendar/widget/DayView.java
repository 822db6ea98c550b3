/*
 * Draws one calendar cell, which is either a weekday header set through setDayOfWeek or a date set
 * through setDate. A date cell may show a selection mark, a mark for today and a temperature icon
 * added by setEvent. The touch listener tracks a press that stays inside the cell. On release it
 * hands the cell to the parent CalendarView, which stores the selection in the ViewPager's tag and
 * calls sendClickDay to broadcast the date. The date is kept both in a field and as the view's
 * tag, and onDraw and CalendarView compare those tags with isSameDay.
 */
package com.ixvenor.boomcare_thermometer.Calendar.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvenor.boomcare_thermometer.Calendar.util.DimensionUtils;
import com.ixvenor.boomcare_thermometer.R;

import java.util.Calendar;

public class DayView extends View {
    private int textSize, iconSize, circleRadius;
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled with a 1-based month by onDraw for today's cell and by sendClickDay.
     */
    private int year, month, day;
    private String dayOfWeekName;

    private long date;
    /**
     * Stays -1 until setDayOfWeek turns the cell into a header.
     */
    private int dayOfWeek = -1;

    private boolean dayOfWeekMode = false;
    private boolean hasEvent = false;

    /**
     * The cell's bounds in the parent's coordinates, taken at each press.
     */
    private Rect touchBounds;

    private boolean pressed;
    private float temperature;

    public DayView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        iconSize = (int) DimensionUtils.toPx(getContext(), 7);
        textSize = (int) DimensionUtils.toPx(getContext(), 11);

        circleRadius = (int) DimensionUtils.toPx(getContext(), 16);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        selectedPaint.setColor(Color.argb(50, 20, 20, 200));
        todayPaint.setColor(Color.argb(50, 200, 20, 20));
        iconPaint.setColor(getContext().getResources().getColor(R.color.colorPrimary));

        setClickable(true);
        // The listener only tracks the press and returns false in every case except an ACTION_MOVE
        // that leaves the cell, so the view's own touch handling still runs.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View dayView, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        touchBounds = new Rect(dayView.getLeft(), dayView.getTop(), dayView.getRight(), dayView.getBottom());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        break;
                    // Only a press that was neither cancelled nor dragged out counts as a tap, and
                    // the parent must be a CalendarView for the cast.
                    case MotionEvent.ACTION_UP:
                        if (pressed) {
                            CalendarView calendarView = (CalendarView) getParent();
                            calendarView.setCurrentSelectedView(dayView);
                        } else {
                            return false;
                        }
                        pressed = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Adding the view's left and top turns the event's local x and y into the
                        // parent coordinates of touchBounds.
                        if (!touchBounds.contains(dayView.getLeft() + (int) motionEvent.getX(), dayView.getTop() + (int) motionEvent.getY())) {
                            pressed = false;
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        return false;
                }
                return false;
            }
        });

        // The padding is given in raw pixels, not dp.
        setPadding(30, 0, 30, 0);
    }

    /**
     * Index 1 to 7 follows Calendar.DAY_OF_WEEK, so 4 gives "Wed"; index 0 is a placeholder, and
     * any value outside 0 to 7 throws.
     */
    public String englishDayName(int num){
        String[] name  = new String[]{"Error", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        return name[num];
    }

    public String koreanDayName(int num){
        String[] name  = new String[]{"오류", "일", "월", "화", "수", "목", "금", "토"};
        return name[num];
    }

    /**
     * Compares year, month and day of month in the default time zone, so 09:00 and 23:00 on the
     * same local date match whatever their milliseconds.
     */
    public boolean isSameDay(long first, long second) {
        Calendar firstCal = Calendar.getInstance();
        Calendar secondCal = Calendar.getInstance();
        firstCal.setTimeInMillis(first);
        secondCal.setTimeInMillis(second);
        return firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR) && firstCal.get(Calendar.MONTH) == secondCal.get(Calendar.MONTH)
                && firstCal.get(Calendar.DAY_OF_MONTH) == secondCal.get(Calendar.DAY_OF_MONTH);
    }

    public boolean isDayOfWeekMode() {
        return dayOfWeekMode;
    }

    public boolean isToday(long first) {
        long second = Calendar.getInstance().getTimeInMillis();
        return isSameDay(second, first);
    }

    /**
     * The bands are lower-bound inclusive: 37.8 is below 38.4 but at least 37.6, so it gets the
     * notgood icon. Each call decodes a new bitmap, once per draw of a cell with an event.
     */
    public Bitmap getTemperatureIcon(float temp) {
        Bitmap temperatureIcon;

        if(temp >= 38.4F) { //매우 나쁨
            temperatureIcon = BitmapFactory.decodeResource(getResources(), R.drawable.verybad);
        } else if(temp >= 37.6F) { //나쁨
            temperatureIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notgood);
        } else if(temp >= 36.3F) { //좋음
            temperatureIcon = BitmapFactory.decodeResource(getResources(), R.drawable.good);
        } else {
            temperatureIcon = BitmapFactory.decodeResource(getResources(), R.drawable.cold); //저체온
        }

        return temperatureIcon;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view's own size: a canvas of the whole screen (a screenshot) is wider than the cell.
        int width = getWidth();
        int center = width / 2;
        // Half the sum of descent and ascent (ascent is negative) shifts the baseline so the
        // glyphs are centred vertically: with a height of 125, ascent -30 and descent 8, it is 62
        // + 11 = 73.
        int baseline = (int) ((getHeight() / 2) - (textPaint.descent() + textPaint.ascent()) / 2);

        textPaint.setTextAlign(Paint.Align.CENTER);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        CalendarView calendarView = (CalendarView) getParent();

        if(calendarView.getParent() instanceof ViewPager){
            ViewPager viewPager = (ViewPager) calendarView.getParent();
            DayView selectedDay = (DayView) viewPager.getTag();

            // The selected cell is found through the pager tag, and its Long date tag is compared
            // with this cell's date, so a cell on any page with the same date is marked.
            if(!dayOfWeekMode && selectedDay!=null && selectedDay.getTag()!=null && (selectedDay.getTag() instanceof Long) && isSameDay((long)selectedDay.getTag(), this.date)) {
                // A square of side 2 * circleRadius around the centre with 50 px corners; the
                // selection and today fills are translucent, so they blend when both apply.
                canvas.drawRoundRect(width / 2 - circleRadius, getHeight() / 2 - circleRadius, width / 2 + circleRadius, getHeight() / 2 + circleRadius, 50, 50, selectedPaint);
            }
        }

        if (!dayOfWeekMode && isToday(date)) {
            this.year = calendar.get(Calendar.YEAR);
            this.month = calendar.get(Calendar.MONTH)+1;
            this.day = calendar.get(Calendar.DAY_OF_MONTH);
            this.dayOfWeekName = koreanDayName(calendar.get(Calendar.DAY_OF_WEEK)); // 월화수목 일...
            canvas.drawRoundRect(width / 2 - circleRadius, getHeight() / 2 - circleRadius, width / 2 + circleRadius, getHeight() / 2 + circleRadius, 50, 50, todayPaint);
        }

        String text;
        if (dayOfWeekMode) {
            textPaint.setColor(Color.BLACK);
            // Header index 0 is drawn red and 6 blue, the same colours date cells use for Sunday
            // and Saturday.
            if (dayOfWeek == 0)
                textPaint.setColor(Color.RED);
            else if (dayOfWeek == 6)
                textPaint.setColor(Color.BLUE);

            text = CalendarView.weekDays[dayOfWeek];
        } else {
            textPaint.setColor(Color.BLACK);

            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                textPaint.setColor(Color.RED);
            else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                textPaint.setColor(Color.BLUE);
            text = "" + calendar.get(Calendar.DAY_OF_MONTH);
        }

        canvas.drawText(text, center, baseline, textPaint);
        if (hasEvent) {
            // The icon is 2 * iconSize square and starts iconSize below the centre; at 21 px it
            // spans centre ± 21 across and h/2 + 21 to h/2 + 63 down.
            Rect rect = new Rect(center - iconSize, getHeight() / 2 + iconSize, center + iconSize, getHeight() / 2 + iconSize + iconSize + iconSize);
            canvas.drawBitmap(getTemperatureIcon(temperature), null, rect, null);
        }
    }

    /**
     * Tells the screen the day that was picked, once, with its weekday in the chosen language.
     */
    void sendClickDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        Context context = getContext();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH)+1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        SharedPreferences sf = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // A stored language of "ko" picks Korean weekday names, and any other value, or none,
        // picks English.
        if(sf.getString("language", "").equals("ko"))
            this.dayOfWeekName = koreanDayName(calendar.get(Calendar.DAY_OF_WEEK)); // 월화수목 일...
        else
            this.dayOfWeekName = englishDayName(calendar.get(Calendar.DAY_OF_WEEK));
        // The month extra is 1-based, and the weekday is sent as a name, not a number.
        context.sendBroadcast(new Intent("com.example.ixvenor.boom3.clickday").putExtra("year", year).putExtra("month", month).putExtra("day", day).putExtra("dayOfWeek", dayOfWeekName));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }

    public void setDate(long date) {
        // The tag is the boxed Long that onDraw checks with instanceof and that CalendarView casts
        // when it compares dates.
        this.date = date;
        setTag(date);
    }

    public void setDayOfWeek(int position) {
        this.dayOfWeek = position;
        // Nothing resets header mode, so a cell set this way stays a header even if setDate is
        // called later.
        dayOfWeekMode = true;
    }

    public void setEvent(float temp) {
        // The event flag is never cleared, so the icon keeps showing with the last temperature
        // passed in.
        this.hasEvent = true;
        this.temperature = temp;
    }
}
