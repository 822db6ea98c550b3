/*
 * Shows one user's temperature profile (name, age, sex and photo), an average of all their
 * readings, and the readings for one selected date, across three tabs: the record list, an
 * embedded chart activity and a calendar. onCreate binds the views, reads the user from the
 * launching intent, builds the tabs, action bar and auto-popup switch, and registers a broadcast
 * receiver. onResume reloads the profile and the day's list, and the receiver repeats those
 * reloads when a calendar day is clicked or an update action arrives. dateText carries the
 * selected date into refreshRecordList, and the static userName keys every database query. A photo
 * change runs through a chain of results (gallery pick, copy, crop, stored path), while sharing
 * captures the screen to a JPEG.
 */
package com.ixvenor.boomcare_thermometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixvenor.boomcare_thermometer.Calendar.MultiCalendarActivity;
import com.ixvenor.boomcare_thermometer.Calendar.util.DimensionUtils;
import com.ixvenor.boomcare_thermometer.CircularImage.CircularImageView;
import com.ixvenor.boomcare_thermometer.Graph2.RealtimeLineChartActivity2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Ties the profile, records and auto-popup flag together by user name: every USER and USERONE
 * query below filters on userName, while userId only reaches the alarm scheduler.
 */
public class UserActivity extends MultiCalendarActivity {

    // ── Cursors ───────────────────────────────────────────────────────────────

    /** Current user row (name, age, sex, img, autopop, _id) */
    Cursor userCursor;

    /** Temperature records for the selected date */
    Cursor recordCursor;

    // ── Adapters ──────────────────────────────────────────────────────────────

    public TempCursorAdapter recordAdapter;

    // ── Core data ─────────────────────────────────────────────────────────────

    /** Name of the user shown on screen */
    public static String userName;
    /**
     * Comes from the "id" extra, with 100 when the extra is absent, and is passed only to setAlarm
     * and cancelAlarm. userName above is static, so every instance of this screen shares the name
     * most recently set by onCreate or by the modify result.
     */
    public int userId;

    /** Temperature of the latest record on the selected date, passed to the alarm */
    public Float lastTemp = 0.0f;

    // ── Temperature calculation ───────────────────────────────────────────────

    Double tempSum;
    /**
     * Both tempSum and tempAverage are reset to 0.0 at the start of each updateAverageTemp call,
     * so tempAverage stays 0.0 when the user has no records.
     */
    Double tempAverage;

    // ── Selection ─────────────────────────────────────────────────────────────

    /** Id (USERONE._id) of the record the user long-pressed for deletion */
    int selectedRecordId;

    // ── UI references ─────────────────────────────────────────────────────────

    TabHost tabHost;
    /**
     * Bound in findViews; every method that touches these views depends on findViews having run
     * first in onCreate.
     */
    RelativeLayout userLayout;
    ListView recordList;
    TextView nameText, ageText, sexText;
    TextView tempText, avgTempText;
    /**
     * Holds the selected date as year.MM.dd(weekday). refreshRecordList cuts this text at fixed
     * offsets (0-4, 5-7, 8-10), so any change to the format written by findViews or the receiver
     * must keep those positions.
     */
    TextView dateText;
    /**
     * The checked state mirrors the USER.autopop text, and its text color switches between blue
     * (on) and a second fixed color (off) in both updateAutoSwitch and the change listener.
     */
    Switch autoSwitch;
    CircularImageView photoView;

    // ── Alarm scheduler ───────────────────────────────────────────────────────

    com.ixvenor.boomcare_thermometer.Alarms.AlarmScheduler alarmScheduler;

    // ── Photo URI ─────────────────────────────────────────────────────────────

    private Uri photoUri;

    /**
     * Closes both cursors directly before leaving, which relies on onCreate and onResume having
     * already opened them. The action bar's back button routes here as well.
     */
    @Override
    public void onBackPressed() {
        recordCursor.close();
        userCursor.close();
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_main);

        setupViews();
        // findViews must come before updateAutoSwitch and the listener setup below, which use the
        // bound views. It also writes today's date into dateText, and the first refreshRecordList
        // in onResume parses that date.
        findViews(); // Initialize all UI references

        alarmScheduler = new com.ixvenor.boomcare_thermometer.Alarms.AlarmScheduler(UserActivity.this);

        // Get user info from intent
        Intent intent = getIntent();
        userName = intent.getStringExtra("name");
        userId = intent.getIntExtra("id", 100);

        // Setup TabHost
        LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, false);
        // The LocalActivityManager has to receive dispatchCreate before tabHost.setup, so the
        // intent-based chart tab can host its embedded activity.
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        tabHost = (TabHost) findViewById(R.id.tabHost2);
        tabHost.setup(mLocalActivityManager);

        // An empty default means no stored language, which falls through to the last icon set
        // below.
        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        String language = pref.getString("language", "");

        // Create each Tab
        final TabHost.TabSpec ts = tabHost.newTabSpec("tab1");
        // Tab 1 shows the record list layout inside this activity's own view tree, as does tab 3
        // with the calendar view.
        ts.setContent(R.id.linearLayout);

        TabHost.TabSpec ts2 = tabHost.newTabSpec("tab2");
        // Tab 2 starts the chart activity inside the tab and passes the current user name as the
        // "name" extra.
        ts2.setContent(new Intent(this, RealtimeLineChartActivity2.class).putExtra("name", userName).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        TabHost.TabSpec ts3 = tabHost.newTabSpec("tab3");
        ts3.setContent(R.id.calendar);

        // Set tab icon and flag
        int graph_resource, chart_resource, calendar_resource;
        // Chooses the drawable API: Resources.getDrawable(int) below Lollipop (API 21),
        // Context.getDrawable from 21 on.
        final int version = Build.VERSION.SDK_INT;

        // Tab icon sets are chosen by the stored language: "ko", Chinese ("zh", "zh_cn", "zh_tw"),
        // or anything else (including no setting).
        if (language.equals("ko")) {
            calendar_resource = R.drawable.calendar;
            graph_resource = R.drawable.graph55;
            chart_resource = R.drawable.chart55;
            // 21 Below
            if (version < android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Indicators get an empty label and only an icon. The label TextView still exists
                // and is restyled further below.
                ts.setIndicator("", this.getResources().getDrawable(chart_resource));
                ts2.setIndicator("", this.getResources().getDrawable(graph_resource));
                ts3.setIndicator("", this.getResources().getDrawable(calendar_resource));
            }
            // 21 Over
            else {
                ts.setIndicator("", this.getDrawable(chart_resource));
                ts2.setIndicator("", this.getDrawable(graph_resource));
                ts3.setIndicator("", this.getDrawable(calendar_resource));
            }
        } else if (language.startsWith("zh")) {
            calendar_resource = R.drawable.calendar_cn;
            graph_resource = R.drawable.graph55_cn;
            chart_resource = R.drawable.chart55_cn;
            // 21 Below
            if (version < android.os.Build.VERSION_CODES.LOLLIPOP) {
                ts.setIndicator("", this.getResources().getDrawable(chart_resource));
                ts2.setIndicator("", this.getResources().getDrawable(graph_resource));
                ts3.setIndicator("", this.getResources().getDrawable(calendar_resource));
            }
            // 21 Over
            else {
                ts.setIndicator("", this.getDrawable(chart_resource));
                ts2.setIndicator("", this.getDrawable(graph_resource));
                ts3.setIndicator("", this.getDrawable(calendar_resource));
            }
        } else {
            calendar_resource = R.drawable.calendar_us;
            graph_resource = R.drawable.graph55_us;
            chart_resource = R.drawable.chart55_us;
            // 21 Below
            if (version < android.os.Build.VERSION_CODES.LOLLIPOP) {
                ts.setIndicator("", this.getResources().getDrawable(chart_resource));
                ts2.setIndicator("", this.getResources().getDrawable(graph_resource));
                ts3.setIndicator("", this.getResources().getDrawable(calendar_resource));
            }
            // 21 Over
            else {
                ts.setIndicator("", this.getDrawable(chart_resource));
                ts2.setIndicator("", this.getDrawable(graph_resource));
                ts3.setIndicator("", this.getDrawable(calendar_resource));
            }
        }

        // Add tab to widget
        tabHost.addTab(ts);
        // The order of addTab fixes the indices 0 (list), 1 (chart) and 2 (calendar) that the
        // height loop and the child lookups below rely on.
        tabHost.addTab(ts2);
        tabHost.addTab(ts3);

        // Resize tab for 3 tab
        int tab_height = (int) DimensionUtils.toPx(this, 50.0F);
        // The loop bound 3 matches the three tabs just added; each indicator's height is set to
        // the value toPx returns for 50.
        int i = 0;
        for (i = 0; i < 3; i++) {
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tab_height;
        }

        // Set icon to get better position
        LinearLayout.LayoutParams lp_icon = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // In each tab indicator, child 1 is cast to the label TextView. It is widened to the full
        // width, padded and centered, and the same steps repeat for tabs 1 and 2.
        LinearLayout ll = (LinearLayout) tabHost.getTabWidget().getChildAt(0);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        TextView tv = (TextView) ll.getChildAt(1);
        tv.setLayoutParams(lp_icon);
        tv.setPadding(10, 0, 10, 0);
        tv.setGravity(Gravity.CENTER);

        ll = (LinearLayout) tabHost.getTabWidget().getChildAt(1);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        tv = (TextView) ll.getChildAt(1);
        tv.setLayoutParams(lp_icon);
        tv.setPadding(10, 0, 10, 0);
        tv.setGravity(Gravity.CENTER);

        ll = (LinearLayout) tabHost.getTabWidget().getChildAt(2);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        tv = (TextView) ll.getChildAt(1);
        tv.setLayoutParams(lp_icon);
        tv.setPadding(10, 0, 10, 0);
        tv.setGravity(Gravity.CENTER);

        // Use custom view on action bar
        ActionBar mActionBar = this.getSupportActionBar();
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View mCustomView = mInflater.inflate(R.layout.actionbar3, null);
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setCustomView(mCustomView);
        }

        // Zeroing the Toolbar's content insets and padding lets the custom action bar view reach
        // the bar's edges.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        ImageButton btnActionBarBack = (ImageButton) mCustomView.findViewById(R.id.actionbar_userone_back);
        ImageButton btnActionBarShare = (ImageButton) mCustomView.findViewById(R.id.actionbar_userone_share);
        ImageButton btnActionBarModi = (ImageButton) mCustomView.findViewById(R.id.actionbar_userone_modi);
        TextView actionbarTitle = (TextView)mCustomView.findViewById(R.id.actionbar_userone_title);

        // The title is set once from the static name, so it is not refreshed here when the modify
        // result later changes userName.
        actionbarTitle.setText(UserActivity.userName);

        btnActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnActionBarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createActionDialog(4).show();
            }
        });
        btnActionBarModi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go addUser Activity for modify
                Intent intent2 = new Intent(UserActivity.this, addUser.class);
                // Reads the profile columns by index (0 name, 1 age, 2 sex, 3 img) from the row
                // userCursor is positioned on. Request code 4 is handled in onActivityResult,
                // which takes the edited name back.
                intent2.putExtra("name", userCursor.getString(0));
                intent2.putExtra("age", userCursor.getInt(1));
                intent2.putExtra("sex", userCursor.getString(2));
                intent2.putExtra("img", userCursor.getString(3));
                startActivityForResult(intent2, 4);
            }
        });

        // Click Dialog Option
        photoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Select Dialog Positive Button
                createActionDialog(3).show();
            }
        });

        // Switch Textview (Auto Popup)
        updateAutoSwitch();
        // The listener is attached after updateAutoSwitch has set the initial state, so loading
        // the stored flag neither writes it back nor schedules or cancels an alarm.
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Put switch status
                if(isChecked) {
                    Toast.makeText(getApplicationContext(),"Service Start", Toast.LENGTH_SHORT).show();
                    // Stores the text 'true', the only value updateAutoSwitch treats as on. The
                    // alarm gets lastTemp, the newest reading found by the last refreshRecordList
                    // that had rows, or 0.0 if none has.
                    MainActivity.database.execSql("Update USER set autopop = 'true' where name = '" + escapeSql(userName) + "';");
                    alarmScheduler.setAlarm(userName, lastTemp, userId);
                    autoSwitch.setTextColor(Color.BLUE);
                } else {
                    MainActivity.database.execSql("Update USER set autopop = 'false' where name = '" + escapeSql(userName) + "';");
                    Toast.makeText(getApplicationContext(),"Service Stop", Toast.LENGTH_SHORT).show();
                    // Cancels with the same name and id pair used when setting, and stores
                    // 'false'.
                    alarmScheduler.cancelAlarm(userName, userId);
                    autoSwitch.setTextColor(Color.parseColor("#dd9d06"));
                }
            }
        });


        // Set Receiver
        registerReceiver(updateReceiver, createIntentFilter());
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call at the end of onCreate; both use the same receiver
        // instance.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, including after the addUser and crop results.
        // refreshUserInfo closes the userCursor opened by updateAutoSwitch in onCreate without a
        // null check, so that earlier call must stay in onCreate.
        refreshUserInfo();
        refreshRecordList();
    }

    /**
     * Escapes single quotes so a value can be placed inside an SQL string literal.
     */
    private static String escapeSql(String value) {
        // Doubles each quote, so it''s inside a literal is read back by SQLite as it's; null comes
        // back as null, and string concatenation then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Brief: Load the auto-popup flag and sync the switch state and color
     */
    private void updateAutoSwitch() {
        // Opens the userCursor that refreshUserInfo later closes and replaces. The column order
        // here matches the indices read there and by the modify button.
        String sql = "Select name, age, sex, img, autopop, _id from USER where name = '" + escapeSql(userName) + "'";
        userCursor = MainActivity.database.rawQuery(sql);
        userCursor.moveToNext();
        // The switch listener writes the text 'true' or 'false'; a new user's column holds the
        // declared default, which SQLite reads as 0. Only 'true' turns the switch on.
        if (!"true".equals(userCursor.getString(4))) {
            autoSwitch.setChecked(false);
            autoSwitch.setTextColor(Color.parseColor("#dd9d06"));
        } else {
            autoSwitch.setChecked(true);
            autoSwitch.setTextColor(Color.BLUE);
        }
    }

    /**
     * Accepts a message and discards it, so none of the calls below change behavior.
     */
    private void logDebug(String message) {
        // Debug output is disabled
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then asks the media scanner to index the
     * finished file. Any IOException, including failure to open dstFile, returns false. The output
     * is closed in finally, while the input stream is left for the caller to close.
     */
    private boolean copyStreamToFile(InputStream in, File dstFile) {
        try {
            OutputStream out = new FileOutputStream(dstFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
                // The scan request is sent only after the whole stream has been written.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dstFile)));
                return true;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a file URI under the BoomPhoto folder on external storage, named by the current time
     * in milliseconds plus .jpg. Only the folder is created here (mkdir makes one level); the file
     * itself is written later by copyFile.
     */
    private Uri createPhotoUri() {
        String filename = System.currentTimeMillis() + ".jpg";
        String photoDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BoomPhoto";
        File photoDir = new File(photoDirPath);
        if(!photoDir.exists()){
            photoDir.mkdir();
        }
        File photoFile = new File(photoDirPath, filename);
        return Uri.fromFile(photoFile);
    }

    /**
     * Queries the DATA path column for the given URI, or for the whole external image collection
     * when it is null, sorted by DATE_MODIFIED descending, and wraps the first row's path in a
     * File. A picked single-image URI yields that image; the collection yields the most recently
     * modified one. It returns null when there is no cursor or no row.
     */
    private File getLatestImageFile(Uri contentUri) {

        Cursor cursor;
        if(contentUri == null) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        int columnIndex;

        String[] projection = { MediaStore.Images.Media.DATA };

        cursor = getContentResolver().query(contentUri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            if(cursor.getCount() >= 1) {
                // Get absolute path
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                // This local String shadows the photoUri field, which this method leaves
                // unchanged.
                String photoUri = cursor.getString(columnIndex);
                if (cursor != null) {
                    cursor.close();
                }
                return new File(photoUri);
            } else {
                cursor.close();
                return null;
            }
        } else
            return null;
    }

    /**
     * Lists the three actions the receiver handles; anything else never reaches onReceive.
     */
    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.ixvenor.boom3.userActivity");
        intentFilter.addAction("com.example.ixvenor.boom3.userActivity2");
        intentFilter.addAction("com.example.ixvenor.boom3.clickday");
        return intentFilter;
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // For userActivity, recomputes the average and then reloads the list. For clickday,
            // rewrites dateText and reloads the profile and then the list. For userActivity2, only
            // reloads the list. Any other action returns early and skips the reload.
            switch (action) {
                case "com.example.ixvenor.boom3.userActivity": {
                    // Update Avg Temp
                    updateAverageTemp();
                    break;
                }
                case "com.example.ixvenor.boom3.clickday": {
                    int year, month, day;
                    String weekDay;
                    year = intent.getIntExtra("year", 0);
                    month = intent.getIntExtra("month", 0);
                    day = intent.getIntExtra("day", 0);
                    weekDay = intent.getStringExtra("dayOfWeek");

                    // Zero-pads to two digits, so month 3 and day 7 become 03 and 07. This keeps
                    // the offsets that refreshRecordList slices.
                    String monthStr = (month < 10) ? ("0" + String.valueOf(month)) : String.valueOf(month);
                    String dayStr = (day < 10) ? ("0" + String.valueOf(day)) : String.valueOf(day);

                    dateText.setText(year + "." + monthStr + "." + dayStr + "(" + weekDay + ")");
                    // dateText is updated first, so the refreshRecordList after the switch queries
                    // the newly clicked day.
                    refreshUserInfo();
                    break;
                }
                case "com.example.ixvenor.boom3.userActivity2":
                    break;
                default:
                    return;
            }
            // Update Record List;
            refreshRecordList();
        }
    };

    /**
     * Brief: Load user profile fields and update header text/photo.
     */
    private void refreshUserInfo() {

        // Closes the previous cursor before the new query. The rows are read by position in the
        // order of the select list: 0 name, 1 age, 2 sex, 3 img.
        String sql = "Select name, age, sex, img, autopop, _id from USER where name = '" + escapeSql(userName) + "'";
        userCursor.close();
        userCursor = MainActivity.database.rawQuery(sql);
        userCursor.moveToNext();

        // Show name,age,sex on textView
        nameText.setText(getString(R.string.name) + " " + userCursor.getString(0));
        ageText.setText(getString(R.string.age) + " " + String.valueOf(userCursor.getInt(1)));

        // Any sex value other than "man" shows the woman label.
        if (userCursor.getString(2).equals("man")) {
            sexText.setText(getString(R.string.sex) + " " + getString(R.string.man));
        }
        else {
            sexText.setText(getString(R.string.sex) + " " + getString(R.string.woman));
        }

        // Set Uri and show it on photoView
        String uriPath = userCursor.getString(3);
        // A null img column, either never set or cleared by the photo dialog's remove option,
        // shows the default camera image. Otherwise the stored string is parsed as a URI; after a
        // crop it holds a plain file path.
        if(uriPath ==null) {
            photoView.setImageResource(R.drawable.camera_user_large);
        } else {
            Uri myUri = Uri.parse(uriPath);
            photoView.setImageURI(myUri);
        }
    }

    /**
     * Brief: Build and return one of the user detail dialogs.
     */
    protected Dialog createActionDialog(int id) {
        Dialog dialog = null;
        // Each call builds a new dialog: id 3 for the photo, 2 for deleting a record, 4 for
        // sharing; any other id returns null. The one-element array lets the anonymous listeners
        // record the selection. It starts at 0, the preselected item, so pressing yes without
        // touching the list takes the gallery path.
        final int[] choice = new int[1];

        AlertDialog.Builder builder;
        switch (id) {
            // Select Photo - Gallery, Remove
            case 3:
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                dialog = builder.setIcon(R.drawable.camera2)
                        .setTitle(R.string.register_photo)
                        .setSingleChoiceItems(R.array.photo, 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                choice[0] = which;
                                logDebug(String.valueOf(which));
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Case 1: By Gallery
                                if (choice[0] == 0) {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setType("vnd.android.cursor.dir/image");
                                    // Request code 2: onActivityResult copies the picked image and
                                    // starts the crop.
                                    startActivityForResult(intent, 2);
                                }
                                // Case 2: By Remove
                                if (choice[0] == 1) {
                                    // Clearing the path makes refreshUserInfo fall back to the
                                    // default camera image.
                                    MainActivity.database.execSql("Update USER set img = null where name = '" + escapeSql(userName) + "';");
                                    refreshUserInfo();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;

            // Delete Dialog
            case 2:
                builder = new AlertDialog.Builder(this);
                dialog = builder.setIcon(R.drawable.d)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.chart_one_delete)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            // Deletes the row whose id the long-press listener stored in
                            // selectedRecordId. Then refreshRecordList redraws the list and,
                            // through updateAverageTemp, the header average.
                            public void onClick(DialogInterface dialog, int which) {
                                // Delete selected record
                                MainActivity.database.execSql("delete from USERONE where _id = '" + selectedRecordId + "';");
                                Toast.makeText(UserActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                                // Update data
                                refreshUserInfo();
                                refreshRecordList();

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;

            // Share Dialog
            case 4:
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                dialog = builder.setIcon(R.drawable.camera2)
                        .setTitle(R.string.share_screenshot)
                        .setMessage(R.string.areyoushare)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Save capture and share
                                Intent it = new Intent(Intent.ACTION_SEND);
                                it.addCategory(Intent.CATEGORY_DEFAULT);

                                try {
                                    // Column 0 of userCursor is the user's name, so the shared
                                    // text starts with it.
                                    it.putExtra(Intent.EXTRA_TEXT, userCursor.getString(0) + getString(R.string.s_temp_data))
                                            .setType("text/plain");
                                    // saveBitmap returns null when writing failed, and
                                    // Uri.fromFile throws on it. Any exception here leaves the
                                    // intent with only the text extra, and the chooser is still
                                    // shown.
                                    Uri uri = Uri.fromFile(saveBitmap(captureScreen()));
                                    it.putExtra(Intent.EXTRA_STREAM, uri).setType("image/jpeg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The chooser opens whether or not the screenshot was attached.
                                startActivity(Intent.createChooser(it, getString(R.string.share)));
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Brief: Reload temperature list for the selected date and long-press delete handling
     */
    public void refreshRecordList() {
        // A NumberFormatException from a temp value that is not a number, whether here or in
        // updateAverageTemp, is caught below and shows a toast in place of the list update.
        try {
            // Cuts the date at fixed offsets: for year.03.07(weekday), the month is 03 and the day
            // is 07. These parts, with the unit markers in the pattern, form a LIKE prefix matched
            // against USERONE.time, newest first.
            String date_start = dateText.getText().toString();
            String date_year = date_start.substring(0, 4);
            String date_month = date_start.substring(5, 7);
            String date_day = date_start.substring(8, 10);

            logDebug("-------------" + date_start);
            logDebug("-------------" + date_year + "년 " + date_month + "월 " + date_day + "일");
            // The select list names _id twice. The long-press handler reads the record id by index
            // 2, the first _id, not by name.
            String sql = "select temp, time, _id, time_us as _id, temp, time from USERONE where name = '" + escapeSql(userName) + "'"
                    + " and time like '" + date_year + "년 " + date_month + "월 " + date_day + "일%' order by time desc";
            // The old cursor is closed before being replaced. The list's adapter is swapped just
            // below, either to one wrapping the new cursor or to null.
            if (recordCursor != null) {
                recordCursor.close();
            }
            recordCursor = MainActivity.database.rawQuery(sql);

            if (recordCursor.getCount() > 0) {
                // Put database data to record list
                recordAdapter = new TempCursorAdapter(this, recordCursor, true);
                recordList.setAdapter(recordAdapter);
                recordCursor.moveToNext();
                // After the adapter takes the cursor, moveToNext lands on the first row, the
                // newest by time, whose temp becomes lastTemp for the alarm. A day with no rows
                // leaves lastTemp at its previous value.
                lastTemp = Float.parseFloat(recordCursor.getString(0));

            } else {
                recordList.setAdapter(null);
            }
            // Long Press ListView Item will show delete Dialog
            recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
                    // List positions match cursor rows because the adapter wraps this same cursor.
                    // Returning false leaves the long click unconsumed.
                    recordCursor.moveToPosition(position);
                    selectedRecordId = recordCursor.getInt(2);
                    createActionDialog(2).show();
                    return false;
                }
            });
            // The header average covers every date the user has, not only the selected one.
            updateAverageTemp();
        } catch (NumberFormatException e) {
            Toast.makeText(UserActivity.this, "AH.......", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Brief: Recalculate the average temperature over all of the user's records and show it in the header
     */
    public void updateAverageTemp() {
        String sql;
        tempSum = 0.0;
        tempAverage = 0.0;
        // Sums the temp of every row for this user and divides by the row count. For example,
        // 36.5, 37.0 and 38.0 give 111.5 / 3 = 37.1666…, shown as 37.2 in the 36.3 band.
        sql = "select temp, time, _id as _id, temp, time from USERONE where name = '" + escapeSql(userName) + "' order by time desc";
        // Own cursor, so the record list's cursor stays valid for item selection
        Cursor tempCursor = MainActivity.database.rawQuery(sql);
        int recordCount = tempCursor.getCount();
        if (recordCount > 0) {
            while (tempCursor.moveToNext()) {
                tempSum += Double.parseDouble(tempCursor.getString(0));
            }
            tempAverage = tempSum / recordCount;
            /*  set each color   */
            tempText.setText(String.format("%.1f", tempAverage) + "\u2103");

            // The bands are tested on the unrounded average from highest to lowest: at or above
            // 38.4, at or above 37.6, at or above 36.3, else the lowest. So 38.36 is shown as 38.4
            // but still gets the 37.6 band's color. With no records, both texts turn black and
            // show 00.0.
            if (tempAverage >= 38.4) {
                tempText.setTextColor(Color.rgb(231, 20, 26));
                avgTempText.setTextColor(Color.rgb(231, 20, 26));
                tempText.setText(String.format("%.1f", tempAverage) + "\u2103");
            } else if (tempAverage >= 37.6) {
                tempText.setTextColor(Color.rgb(236, 105, 23));
                avgTempText.setTextColor(Color.rgb(236, 105, 23));
                tempText.setText(String.format("%.1f", tempAverage) + "\u2103");
            } else if (tempAverage >= 36.3) {
                tempText.setTextColor(Color.rgb(155, 183, 0));
                avgTempText.setTextColor(Color.rgb(155, 183, 0));
                tempText.setText(String.format("%.1f", tempAverage) + "\u2103");
            } else {
                tempText.setTextColor(Color.rgb(108, 176, 255));
                avgTempText.setTextColor(Color.rgb(108, 176, 255));
                tempText.setText(String.format("%.1f", tempAverage) + "\u2103");
            }
        } else {
            tempText.setTextColor(Color.BLACK);
            avgTempText.setTextColor(Color.BLACK);
            tempText.setText("00.0\u2103");
        }
        tempCursor.close();
    }

    /**
     * Brief: Copy data from source image file to destination backup file.
     */
    public boolean copyFile(File srcFile, File dstFile) {
        // Opens srcFile and hands it to copyStreamToFile, closing the input in finally. Returns
        // false if srcFile cannot be opened or the copy fails.
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                return copyStreamToFile(in, dstFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Brief: Find controllers by id (text fields, buttons, listviews, etc.)
     */
    public void findViews() {

        recordList = (ListView) findViewById(R.id.status2);

        nameText = (TextView) findViewById(R.id.main_name);
        ageText = (TextView) findViewById(R.id.main_age);
        sexText = (TextView) findViewById(R.id.main_sex);
        photoView = (CircularImageView) findViewById(R.id.imageView2);

        userLayout = (RelativeLayout) findViewById(R.id.UserLayout);

        dateText = (TextView) findViewById(R.id.CalendarMonthTxt);

        tempText = (TextView) findViewById(R.id.main_temp);
        avgTempText = (TextView) findViewById(R.id.avgTemp);
        autoSwitch = (Switch) findViewById(R.id.switch1);

        // 날짜 세팅(현재 날짜)
        Calendar mCal = Calendar.getInstance();

        int year = mCal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January.
        int month = mCal.get(Calendar.MONTH) + 1;
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        String dayOfWeek;
        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        String language = pref.getString("language", "");
        // Only the "ko" setting uses getKoreanDayName. Every other value, including the Chinese
        // settings that get their own tab icons, uses getEnglishDayName.
        if (language.equals("ko")) {
            dayOfWeek = getKoreanDayName(mCal.get(Calendar.DAY_OF_WEEK));
        } else {
            dayOfWeek = getEnglishDayName(mCal.get(Calendar.DAY_OF_WEEK));
        }

        String monthStr = (month < 10) ? ("0" + String.valueOf(month)) : String.valueOf(month);
        String dayStr = (day < 10) ? ("0" + String.valueOf(day)) : String.valueOf(day);

        // Writes the same year.MM.dd(weekday) format as the clickday receiver, which
        // refreshRecordList depends on.
        dateText.setText(year + "." + monthStr + "." + dayStr + "(" + dayOfWeek + ")");
    }

    /**
     * Brief: Save captured bitmap into app photo folder and expose it to media scanner.
     */
    public File saveBitmap(Bitmap bitmap) {
        File f;
        String photoDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BoomPhoto";
        File photoDir = new File(photoDirPath);
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        // Names the file by whole seconds (milliseconds / 1000) plus .jpeg, in the same BoomPhoto
        // folder that createPhotoUri uses.
        String filename = System.currentTimeMillis() / 1000L + ".jpeg";
        f = new File(photoDirPath + "/" + filename);
        OutputStream fout;
        try {
            fout = new FileOutputStream(f);
            // Quality 100 is the highest JPEG setting. An IOException from opening, flushing or
            // closing the stream makes the method return null, and the share handler relies on
            // that null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
            fout.flush();
            fout.close();
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    /**
     * Brief: Screenshot current content view for sharing dialog
     */
    public Bitmap captureScreen() {
        View v = findViewById(android.R.id.content).getRootView();

        // Draws the window's root view rather than only the content, so the action bar and tabs
        // appear in the shared image. The view must already be laid out, because a zero width or
        // height makes createBitmap throw, which the share handler catches.
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        v.draw(canvas);
        return screenshot;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only RESULT_OK is handled, so a cancel from any request does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // addUser modify to USER (Share and Modify)
                case 4:
                    // The edited name replaces userName because every USER and USERONE query here
                    // is keyed by name rather than by id.
                    String basename = data.getStringExtra("basename");
                    logDebug("getbasename 의 값은 " + basename);
                    // Changes the static name before refreshUserInfo runs, so the reload reads the
                    // edited USER row.
                    userName = basename;
                    refreshUserInfo();
                    break;

                // Get by gallery
                case 2:
                    // The URI returned by the gallery is kept in photoUri and passed along; for a
                    // single picked image, the first row is that image's path.
                    File srcFile = getLatestImageFile(photoUri = data.getData());
                    // With no file for the picked image there is nothing to crop.
                    if (srcFile == null) {
                        break;
                    }
                    // photoUri is replaced by a new file under BoomPhoto, and the picked image is
                    // copied there, so the crop works on the copy instead of the original.
                    photoUri = createPhotoUri();
                    copyFile(srcFile, new File(photoUri.getPath()));
                    logDebug(photoUri.getPath() + "--------------------------");

                    // Set intent for crop
                    Intent cropintent = new Intent("com.android.camera.action.CROP");
                    cropintent.setDataAndType(photoUri, "image/*");
                    cropintent.putExtra("crop", "true");
                    cropintent.putExtra("aspectX", 0);
                    cropintent.putExtra("aspectY", 0);
                    cropintent.putExtra("outputX", 512);
                    cropintent.putExtra("outputY", 512);
                    // The output extra points at the same copy, so the cropped image (512 by 512
                    // as requested) is written over it. Request 3 continues in the case below.
                    cropintent.putExtra("output", photoUri);
                    startActivityForResult(cropintent, 3);
                    break;

                // Get by crop
                case 3:
                    // Relies on photoUri still holding the copy's URI set during request 2. The
                    // path is stored in USER.img, and refreshUserInfo in onResume then shows it.
                    String filepath = photoUri.getPath();
                    MainActivity.database.execSql("Update USER set img = '" + escapeSql(filepath) + "' where name = '" + escapeSql(userName) + "';");
                    break;

                default:
                    break;
            }
        }
    }
}
