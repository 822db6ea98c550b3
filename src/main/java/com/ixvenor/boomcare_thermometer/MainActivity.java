/*
 * Shows the newest thermometer reading and a history list, and stores every in-range reading that
 * arrives by broadcast. htsReceiver hands each float to onTemperatureMeasured, which writes it to
 * the Temperature table (and to UserOne when auto-save has a user), broadcasts it to other
 * screens, then calls showTemp to requery and recolour the display. State shared across methods:
 * the static database, the temp cursor, mCallibration (-1 means no reading), and auto/mName
 * mirrored in the "pref" preferences. onCreateContent must apply the language and open the
 * database before the tabs and lists are built; exitApp tears all of it down. Menus are
 * AlertDialogs built by createDialog from an integer id, and checkVersion compares a server
 * version with the installed one.
 */
package com.ixvenor.boomcare_thermometer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixvenor.boomcare_thermometer.BLE.hts.HTSService;
import com.ixvenor.boomcare_thermometer.BLE.hts.HtsManager;
import com.ixvenor.boomcare_thermometer.Calendar.util.DimensionUtils;
import com.ixvenor.boomcare_thermometer.Graph2.RealtimeLineChartActivity;
import com.ixvenor.boomcare_thermometer.profile.common.BaseBleActivity;
import com.ixvenor.boomcare_thermometer.profile.common.BleService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends BaseBleActivity<HTSService.ServiceManager> {


    /**
     * Reads the auto-save flag that saveUserSettings writes under "auto" in the "pref" file; false
     * until a user has been chosen.
     */
    private boolean autoSave() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getBoolean("auto", false);
    }

    /**
     * Returns the auto-save user name from the same "pref" file, or "" when none was saved; it is
     * only meaningful while autoSave() is true.
     */
    private String getname() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString("name", "");
    }

    /**
     * Stores the current mCallibration as a new Temperature row with two timestamps taken from one
     * Date, so both columns describe the same instant, then tells graph listeners about it. Used
     * when no auto-save user is set.
     */
    private void saveCaliData() {
        long mNow = System.currentTimeMillis();

        Date mReDate = new Date(mNow);

        // TIME holds the Korean-locale text (weekday in Korean), TIME_US the US-locale text;
        // showTemp sorts on TIME_US and the history adapters read both.
        SimpleDateFormat koreanFormat = new SimpleDateFormat("yyyy년 MM월 dd일 (E) HH:mm:ss", Locale.KOREA);

        String koreanTime = koreanFormat.format(mReDate);
        SimpleDateFormat usFormat = new SimpleDateFormat("yyyy. MM. dd (E) HH:mm:ss", Locale.US);

        String usTime = usFormat.format(mReDate);

        // The float goes in through its string form, for example 36.5f becomes '36.5', which
        // showTemp later reads back with Float.parseFloat.
        database.execSql("insert into Temperature(TEMP, TIME, TIME_US) values ('" + mCallibration + "', '" + koreanTime + "', '" + usTime + "');");
        // Graph listeners receive the reading and its Korean time text as extras "temp" and
        // "time".
        Intent graphIntent = new Intent("com.example.appmaker.boom3.graph");
        graphIntent.putExtra("temp", mCallibration);
        graphIntent.putExtra("time", koreanTime);
        sendBroadcast(graphIntent);
    }

    /**
     * Auto-save variant of saveCaliData: the reading goes to the shared Temperature history and
     * also to UserOne tagged with mName, then three broadcasts go out (per-user reading, user
     * screen refresh, graph).
     */
    private void saveCaliData_name() {

        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);
        // The same locales as saveCaliData, so every row of a user sorts by its TIME text whatever
        // the chosen language.
        SimpleDateFormat koreanFormat = new SimpleDateFormat("yyyy년 MM월 dd일 (E) HH:mm:ss", Locale.KOREA);
        String koreanTime = koreanFormat.format(mReDate);
        SimpleDateFormat usFormat = new SimpleDateFormat("yyyy. MM. dd (E) HH:mm:ss", Locale.US);
        String usTime = usFormat.format(mReDate);
        database.execSql("insert into Temperature(TEMP, TIME, TIME_US) values ('" + mCallibration + "', '" + koreanTime + "', '" + usTime + "');");
        // mName is free text typed for a user, so it passes through escapeSql before being placed
        // in the quoted literal.
        database.execSql("insert into UserOne(TEMP, TIME, TIME_US, NAME) values ('" + mCallibration + "', '" + koreanTime + "', '" + usTime + "', '" + escapeSql(mName) + "');");

        // Listeners of this action get the user name and reading as extras "name" and "temp".
        Intent sendTemp = new Intent("com.example.appmaker.boom3.gogo");
        sendTemp.putExtra("name", mName);
        sendTemp.putExtra("temp", mCallibration);
        sendBroadcast(sendTemp);
        // An open user screen reloads its average and its day's list.
        sendBroadcast(new Intent("com.example.ixvenor.boom3.userActivity"));
        // Same graph broadcast as saveCaliData, so the chart updates whether or not auto-save is
        // on.
        Intent graphIntent = new Intent("com.example.appmaker.boom3.graph");
        graphIntent.putExtra("temp", mCallibration);
        graphIntent.putExtra("time", koreanTime);
        sendBroadcast(graphIntent);
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: Kim's becomes Kim''s. String.valueOf turns a null argument into the text "null"
        // instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Tells the base activity which BleService class to use for this screen.
     */
    @Override
    protected Class<? extends BleService> getServiceClass() {
        return HTSService.class;
    }

    /**
     * The base activity is given the Health Thermometer service UUID held by HtsManager.
     */
    @Override
    protected UUID getServiceUuid() {
        return HtsManager.healthThermometerServiceUuid;
    }

    /**
     * Left empty: readings reach this screen through htsReceiver rather than through the service
     * manager.
     */
    @Override
    protected void onServiceBound(HTSService.ServiceManager serviceManager) {
    }

    /**
     * Passes each measurement broadcast to onTemperatureMeasured. A missing extra yields 0.1,
     * which is below 34, so it shows as LOW and nothing is saved.
     */
    private final BroadcastReceiver htsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.example.appmaker.boom3.nrftoolbox.hts.BROADCAST_HTS_MEASUREMENT".equals(action)) {
                final float value = intent.getFloatExtra("com.example.appmaker.boom3.nrftoolbox.hts.EXTRA_TEMPERATURE", 0.1F);
                onTemperatureMeasured(value);
            }
        }
    };

    /**
     * Filter with the single measurement action; onStartBle registers htsReceiver with it and
     * exitApp unregisters it.
     */
    private static IntentFilter createHtsIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.appmaker.boom3.nrftoolbox.hts.BROADCAST_HTS_MEASUREMENT");

        return intentFilter;
    }

    /**
     * Stores a language code under "language" in "pref"; apply() writes asynchronously, so the
     * value counts from the next applyLanguage call.
     */
    private void saveLanguage(String language) {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("language", language);
        editor.apply();
    }

    /**
     * Sets the JVM default locale and this activity's resource configuration from the saved code,
     * re-saves the code, and leaves it in the language field for the tab icon choice. An empty or
     * unrecognised code falls back to the device locale if its language is one of six supported
     * ones, otherwise to US English.
     */
    private void applyLanguage() {
        SharedPreferences setting = getSharedPreferences("pref", MODE_PRIVATE);

        // A missing key yields "", which lands in the default branch below.
        language = setting.getString("language", "");
        switch (language) {
            case "ko":
                Locale.setDefault(Locale.KOREA);

                // A fresh Configuration carries only the locale; updateConfiguration makes later
                // resource lookups in this activity use it.
                android.content.res.Configuration config = new Configuration();
                //생성된 Locale을 기본으로 설정
                config.locale = Locale.KOREA;

                //Configuration을 app에 업데이트시켜준다.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                saveLanguage("ko");
                break;
            case "en":
                Locale.setDefault(Locale.US);
                config = new Configuration();
                config.locale = Locale.US;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                saveLanguage("en");
                break;
            case "zh_cn":
                Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
                config = new Configuration();
                config.locale = Locale.SIMPLIFIED_CHINESE;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                saveLanguage("zh_cn");
                break;
            case "zh_tw":
                Locale.setDefault(Locale.TRADITIONAL_CHINESE);
                config = new Configuration();
                config.locale = Locale.TRADITIONAL_CHINESE;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                saveLanguage("zh_tw");
                break;
            case "vi":
                // Vietnamese has no Locale constant, so it is built from language and country
                // codes; the same holds for the Russian case below.
                Locale.setDefault(new Locale("vi", "VN"));
                config = new Configuration();
                config.locale = new Locale("vi", "VN");

                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                saveLanguage("vi");
                break;
            case "ru":
                // Here the toast shows the country part of the locale, "KZ".
                Locale.setDefault(new Locale("ru", "KZ"));
                config = new Configuration();
                config.locale = new Locale("ru", "KZ");

                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                Toast.makeText(this, config.locale.getCountry(), Toast.LENGTH_SHORT).show();
                saveLanguage("ru");
                break;
            case "ja":
                // Locale.JAPANESE has no country, so this toast shows empty text.
                Locale.setDefault(Locale.JAPANESE);
                config = new Configuration();
                config.locale = Locale.JAPANESE;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                Toast.makeText(this, config.locale.getCountry(), Toast.LENGTH_SHORT).show();
                saveLanguage("ja");
                break;
            default:
                // Example: a device in German with nothing saved gets "de", which is not listed,
                // so the US branch saves "en".
                Locale ulocale = Locale.getDefault();

                // "zh" covers both Chinese scripts coming from the device; a device in Chinese
                // saves plain "zh", which matches no case above, so later launches come back
                // through this branch.
                if (ulocale.getLanguage().equals("ko") || ulocale.getLanguage().equals("en") || ulocale.getLanguage().equals("zh") || ulocale.getLanguage().equals("vi") || ulocale.getLanguage().equals("ru") || ulocale.getLanguage().equals("ja")) {
                    Locale.setDefault(ulocale);
                    config = new Configuration();
                    config.locale = ulocale;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    // The bare device language code is saved, for example "ko", and becomes the
                    // language field.
                    saveLanguage(ulocale.getLanguage());
                    language = ulocale.getLanguage();
                } else {
                    // Any other device language is shown in US English and saved as "en".
                    Locale.setDefault(Locale.US);
                    config = new Configuration();
                    config.locale = Locale.US;
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    saveLanguage("en");
                    language = "en";
                }
                break;
        }
    }

    /**
     * Two history lists, both fed from the temp cursor by showTemp and cleared by deleteAllTemp.
     */
    ListView status, status3;
    private TextView text_hts_value, text_hts_text;
    private ImageView state;
    /**
     * Scratch cursor for username(), which closes it before returning.
     */
    Cursor cursor;
    /**
     * Current history cursor shared by both list adapters and the long-click listener; showTemp
     * closes the previous one before replacing it, and exitApp closes the last one.
     */
    Cursor temp;
    TemperatureListAdapter tempAdapter;
    /**
     * Copy of the long-pressed history row (temp, Korean time, US time), read by dialog 1 when it
     * saves the row for a user.
     */
    String tempValue, tempTime, tempTimeUs;
    static DecimalFormat df = new DecimalFormat("#0.0");
    /**
     * Latest measured value; -1.0f marks that no reading is held (set by resetTemperatureView,
     * checked by onSaveInstanceState).
     */
    private float mCallibration;
    /**
     * User names reloaded on every createDialog call for the single-choice lists of dialogs 1 and
     * 2.
     */
    private String[] user_arr;
    /**
     * One-element array so the dialog listeners can record the chosen name; it is recreated empty
     * on each createDialog call.
     */
    private String[] clicked_user;
    private TabHost tabhost;
    private TabSlideController tabSlideController;
    Button auto_button;
    /**
     * Filled by applyLanguage before onCreateContent chooses the tab icon set from it.
     */
    String language = null;
    /**
     * Auto-save user, taken from preferences, from a "name" intent extra, or from dialog 2.
     */
    private String mName;

    /**
     * Mirrors the "auto" preference; decides whether onTemperatureMeasured calls saveCaliData_name
     * or saveCaliData.
     */
    private Boolean auto = false;
    /**
     * Static so the single open DatabaseManager is reachable through MainActivity; onCreateContent
     * closes any earlier one before opening a new one.
     */
    public static DatabaseManager database;

    /**
     * Requeries the whole history, rebinds both lists, and colours the main display from the
     * newest row.
     */
    private void showTemp() {
        status = (ListView) findViewById(R.id.status);
        status3 = (ListView) findViewById(R.id.status3);

        try {
            // The old cursor is closed before the field is replaced.
            if (temp != null) {
                temp.close();
            }
            // Columns 0-2 are temp, time and time_us (aliased _id, the column Android cursor
            // adapters look up). Sorting on the US text descending puts the newest first: the
            // zero-padded year, month and day lead, and rows from one day share the weekday before
            // the HH:mm:ss part.
            temp = database.rawQuery("select temp, time, time_us as _id, temp, time, time_us from TEMPERATURE order by _id desc");
            // With an empty table no adapter is set; the history is emptied only by deleteAllTemp,
            // which takes the adapters away.
            if (temp.getCount() > 0) {
                tempAdapter = new TemperatureListAdapter(this, temp);
                status.setAdapter(tempAdapter);
                status3.setAdapter(new TemperatureCursorAdapter(this, temp));
            }
            // Set on every call; the listener reads the temp field at click time, so it always
            // positions the newest cursor, copies that row, and opens dialog 1 to save it for a
            // user.
            status.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    temp.moveToPosition(position);

                    tempValue = temp.getString(0);
                    tempTime = temp.getString(1);
                    tempTimeUs = temp.getString(2);

                    MainActivity.this.createDialog(1).show();

                    return false;
                }
            });

            // Bands on the newest value: 38.4 and up red, 37.6 up to 38.4 orange, 36.3 up to 37.6
            // green, lower blue. Example: 37.8 is orange with the not_good3 text and reads
            // "37.8℃".
            if (temp.getCount() > 0) {
                temp.moveToFirst();
                Float newestTemp = Float.parseFloat(temp.getString(0));

                if (newestTemp >= 38.4F) {
                    text_hts_value.setTextColor(Color.rgb(231, 20, 26));
                    text_hts_text.setTextColor(Color.rgb(231, 20, 26));
                    text_hts_value.setText(newestTemp + "\u2103");
                    text_hts_text.setText(R.string.bad3);
                    state.setImageResource(R.drawable.verybad);
                } else if (newestTemp >= 37.6F) {
                    text_hts_value.setTextColor(Color.rgb(236, 105, 23));
                    text_hts_text.setTextColor(Color.rgb(236, 105, 23));
                    text_hts_value.setText(newestTemp + "\u2103");
                    text_hts_text.setText(R.string.not_good3);
                    state.setImageResource(R.drawable.notgood);
                } else if (newestTemp >= 36.3F) {
                    text_hts_value.setTextColor(Color.rgb(155, 183, 0));
                    text_hts_text.setTextColor(Color.rgb(155, 183, 0));
                    text_hts_value.setText(newestTemp + "\u2103");
                    text_hts_text.setText(R.string.good);
                    state.setImageResource(R.drawable.good);
                } else {
                    text_hts_value.setTextColor(Color.rgb(108, 176, 255));
                    text_hts_text.setTextColor(Color.rgb(108, 176, 255));
                    text_hts_value.setText(newestTemp + "\u2103");
                    text_hts_text.setText(R.string.cold);
                    state.setImageResource(R.drawable.cold);
                }
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "AH.......", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties the Temperature table and detaches both list adapters; only the value text is reset
     * here, while the status text and image keep their last state. Dialog 7 calls it and then
     * notifies graph listeners.
     */
    private void deleteAllTemp() {
        database.execSql("delete from Temperature");
        status.setAdapter(null);
        status3.setAdapter(null);

        //시각화 초기화
        text_hts_value.setTextColor(Color.BLACK);
        text_hts_value.setText(" - ");
    }

    /**
     * Reads every USER name into an array sized by the row count, so with no users it returns an
     * empty array; the dialogs then show no choices and their Yes buttons do nothing.
     */
    public String[] username() {
        cursor = database.rawQuery("select name from USER;");
        String[] name = new String[cursor.getCount()];
        if (cursor.getCount() > 0) {
            int i = 0;
            while (cursor.moveToNext()) {
                name[i] = cursor.getString(0);
                i++;
            }
        }
        cursor.close();
        return name;
    }

    /**
     * Builds the screen in a fixed order: language first so icons and strings follow it, then the
     * tabs, then the database before showTemp, then the saved auto-save state, and finally the
     * button handlers.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under id 777 once the main screen opens.
        notificationManager.cancel(777);

        Log.e("MainActivity", "언어");
        // Must run before the tab icons below, which branch on the language field; checkVersion
        // then starts its network request, whose answer arrives later.
        applyLanguage();
        checkVersion();

        text_hts_value = (TextView) findViewById(R.id.text_hts_value);
        text_hts_text = (TextView) findViewById(R.id.text_hts_text);
        state = (ImageView) findViewById(R.id.state);

        /* local activity manager 생성 */
        LocalActivityManager localActivityManager = new LocalActivityManager(this, false);
        // The tab that shows RealtimeLineChartActivity needs a LocalActivityManager, which must
        // receive dispatchCreate before TabHost.setup takes it.
        localActivityManager.dispatchCreate(savedInstanceState);
        tabhost = (TabHost) findViewById(R.id.tabHost);
        tabhost.setup(localActivityManager); //tab 세팅

        /*화면 구성 작업*/
        TabHost.TabSpec tab1 = tabhost.newTabSpec("tab1"); // 탭 생성
        TabHost.TabSpec tab2 = tabhost.newTabSpec("tab2");
        tab1.setContent(R.id.tab1);
        tab2.setContent(new Intent(this, RealtimeLineChartActivity.class)); // 탭에 액티비티를 올림
        TabHost.TabSpec tab3 = tabhost.newTabSpec("tab3");
        tab3.setContent(R.id.tab3);

        // Korean and Chinese ("zh" from the device, "zh_cn" and "zh_tw" from the language dialog)
        // get their own icons; every other code falls to the _us set.
        if (language.equals("ko")) {
            // Context.getDrawable only exists from Lollipop on, so older releases go through
            // Resources.getDrawable; the same split repeats in the two branches below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tab1.setIndicator("", getResources().getDrawable(R.drawable.chart55));
                tab2.setIndicator("", getResources().getDrawable(R.drawable.graph55));
                tab3.setIndicator("", getResources().getDrawable(R.drawable.temp55));
            } else {
                tab1.setIndicator("", getDrawable(R.drawable.chart55));
                tab2.setIndicator("", getDrawable(R.drawable.graph55));
                tab3.setIndicator("", getDrawable(R.drawable.temp55));
            }
        } else if (language.startsWith("zh")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tab1.setIndicator("", getResources().getDrawable(R.drawable.chart55_cn));
                tab2.setIndicator("", getResources().getDrawable(R.drawable.graph55_cn));
                tab3.setIndicator("", getResources().getDrawable(R.drawable.temp55_cn));
            } else {
                tab1.setIndicator("", getDrawable(R.drawable.chart55_cn));
                tab2.setIndicator("", getDrawable(R.drawable.graph55_cn));
                tab3.setIndicator("", getDrawable(R.drawable.temp55_cn));
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tab1.setIndicator("", getResources().getDrawable(R.drawable.chart55_us));
                tab2.setIndicator("", getResources().getDrawable(R.drawable.graph55_us));
                tab3.setIndicator("", getResources().getDrawable(R.drawable.temp55_us));
            } else {
                tab1.setIndicator("", getDrawable(R.drawable.chart55_us));
                tab2.setIndicator("", getDrawable(R.drawable.graph55_us));
                tab3.setIndicator("", getDrawable(R.drawable.temp55_us));
            }
        }

        tabhost.addTab(tab1);
        tabhost.addTab(tab2);
        tabhost.addTab(tab3);

        // Each of the three tab indicators gets a height of DimensionUtils.toPx(this, 50),
        // truncated to an int.
        int tab_h = (int) DimensionUtils.toPx(this, 50);
        tabhost.getTabWidget().getChildAt(0).getLayoutParams().height = tab_h;
        tabhost.getTabWidget().getChildAt(1).getLayoutParams().height = tab_h;
        tabhost.getTabWidget().getChildAt(2).getLayoutParams().height = tab_h;

        // One LayoutParams instance is shared by the three tab titles below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout tabLayout1 = (LinearLayout) tabhost.getTabWidget().getChildAt(0); //get the linearlayout

        tabLayout1.setGravity(Gravity.CENTER_VERTICAL);

        // Child 1 of each indicator layout is taken to be its title TextView; the cast and the
        // index depend on the layout the TabHost builds for an indicator.
        TextView textView1 = (TextView) tabLayout1.getChildAt(1);

        textView1.setLayoutParams(params);
        textView1.setPadding(10, 0, 10, 0);
        textView1.setGravity(Gravity.CENTER);

        LinearLayout tabLayout2 = (LinearLayout) tabhost.getTabWidget().getChildAt(1); //get the linearlayout

        tabLayout2.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView2 = (TextView) tabLayout2.getChildAt(1);


        textView2.setLayoutParams(params);
        textView2.setPadding(10, 0, 10, 0);
        textView2.setGravity(Gravity.CENTER);


        LinearLayout tabLayout3 = (LinearLayout) tabhost.getTabWidget().getChildAt(2); //get the linearlayout

        tabLayout3.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView3 = (TextView) tabLayout3.getChildAt(1);


        textView3.setLayoutParams(params);
        textView3.setPadding(10, 0, 10, 0);
        textView3.setGravity(Gravity.CENTER);

        // The controller gets tab change events here and every touch through dispatchTouchEvent.
        tabSlideController = new TabSlideController(this, tabhost);
        tabhost.setOnTabChangedListener(tabSlideController);

        // A database left open by an earlier instance of this activity is closed and cleared
        // before a new one is fetched.
        if (database != null) {
            database.close();
            database = null;
        }
        database = DatabaseManager.getInstance(this);
        database.open();

        // showTemp fills the lists and colours the display, then resetTemperatureView sets the big
        // display back to its placeholder and mCallibration to -1, so the screen opens with
        // history listed but no current reading.
        showTemp();
        resetTemperatureView();

        auto = autoSave();
        mName = getname();

        auto_button = (Button) findViewById(R.id.auto_btn);

        // While auto-save is on, the button label is the user's name instead of the auto text.
        if (auto == true) {
            auto_button.setText(mName);
        }

        // Toggles auto-save: when off, dialog 2 picks a user; when on, the stored name is cleared,
        // the flag saved as false, and the label reset.
        auto_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //auto state change

                if (!auto) {
                    createDialog(2).show();
                } else {
                    auto_button.setBackgroundResource(R.drawable.auto1);
                    saveUserSettings("", false);
                    auto = false;
                    auto_button.setText(R.string.auto);
                }
            }
        });

        // A "name" extra in the launch intent overrides the saved setting: auto-save turns on for
        // that user and is persisted.
        if (this.getIntent().hasExtra("name")) {
            mName = this.getIntent().getStringExtra("name");
            auto = true;
            auto_button.setText(mName);
            saveUserSettings(mName, true);
        }

        // The menu button opens the menu list (dialog 10).
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog(10).show();
            }
        });

        // The user button opens the User screen.
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, User.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The value is kept in mCallibration first, because the save methods read the field. Readings
     * from 35.5 to 41 inclusive are saved and shown; below 34 shows LOW, above 41 shows HIGH, and
     * neither is saved. Example: 34.8 matches no branch, so nothing is saved or changed on screen.
     */
    public void onTemperatureMeasured(float value) {
        mCallibration = value;

        if (value >= 35.5 && value <= 41) {
            if (auto == true) {
                saveCaliData_name();
            } else {
                saveCaliData();
            }
            showTemp();
        } else if (mCallibration < 34) {
            text_hts_value.setTextColor(Color.rgb(108, 176, 255));
            text_hts_text.setTextColor(Color.rgb(108, 176, 255));
            text_hts_value.setText("LOW");
            text_hts_text.setText(R.string.cold);
            state.setImageResource(R.drawable.cold);
        } else if (mCallibration > 41) {
            text_hts_value.setTextColor(Color.rgb(231, 20, 26));
            text_hts_text.setTextColor(Color.rgb(231, 20, 26));
            text_hts_value.setText("HIGH");
            text_hts_text.setText(R.string.bad);
            state.setImageResource(R.drawable.verybad);
        }
    }

    /**
     * Time of the last back press that showed the exit toast, in ms; starting at 0 makes the first
     * press always show the toast.
     */
    long time = 0;

    /**
     * First press, or one more than 2000 ms after the last toast, records the time and shows the
     * toast; a press within 2000 ms goes to onDestroy, which runs exitApp. Example: presses at t
     * and t+1500 ms exit.
     */
    @Override
    public void onBackPressed() {


        if (checkTime()) {
            time = System.currentTimeMillis();
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkExitTime()) {
            onDestroy();
        }
    }

    /**
     * Touches are passed to the controller before normal dispatch, so child views still get them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A horizontal fling on the screen moves between the tabs, over the lists too.
        tabSlideController.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * exitApp runs before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        exitApp();
        super.onDestroy();
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from htsReceiver. A value stored
     * by onSaveInstanceState is restored into mCallibration.
     */
    @Override
    protected void onStartBle(Bundle savedInstanceState) {
        ContextCompat.registerReceiver(this, htsReceiver, createHtsIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        if (savedInstanceState != null && savedInstanceState.containsKey("value")) {
            mCallibration = savedInstanceState.getFloat("value");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Nothing is undone here; htsReceiver stays registered until exitApp.
     */
    @Override
    protected void onStopBle() {
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
    }

    /**
     * Shows the placeholder value, the measure prompt and the neutral image, and sets
     * mCallibration to the -1 sentinel.
     */
    @Override
    public void resetTemperatureView() {
        mCallibration = -1.0f;
        text_hts_value.setTextColor(Color.BLACK);
        text_hts_value.setText(R.string.not_available_value);
        text_hts_text.setTextColor(Color.BLACK);
        text_hts_text.setText(R.string.measure);
        state.setImageResource(R.drawable.tempcopy);
    }

    /**
     * The -1 sentinel is not saved, so onStartBle only restores a real reading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCallibration != -1) {
            outState.putFloat("value", mCallibration);
        }
    }

    /**
     * Builds the dialog for an id: 1 save a history row for a user, 2 pick the auto-save user, 5
     * version info, 6 app permission settings, 7 delete history, 8 language list, 9 restart
     * prompt, 10 main menu. Any other id returns null; every call in this class passes a handled
     * id.
     */
    protected Dialog createDialog(int id) {
        Context context = this;
        AlertDialog.Builder builder = null;
        AlertDialog.Builder builder1 = null;
        // The user list is reloaded on each call, so users added on the User screen appear.
        user_arr = username();
        clicked_user = new String[1];

        // Labels shown by dialog 8; each one has a case in the switch of its Yes handler.
        final String[] languages = {"한국어", "English", "简体中文", "繁體中文", "Vietnamese", "русский", "日本語"};
        final String[] clicked = new String[1];

        switch (id) {

            case 1:
                //case 1 : 선택한 데이터를 사용자 데이터로 저장
                builder1 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                // The list shows index 0 as checked, but clicked_user stays null until a tap, so
                // Yes falls back to the first user. The long-pressed row is then copied into
                // UserOne for that user.
                builder1.setIcon(R.drawable.user_small)
                        .setTitle(R.string.temp_save)
                        .setSingleChoiceItems(user_arr, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int choice) {
                                clicked_user[0] = user_arr[choice];
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (user_arr.length != 0) {
                                    if (clicked_user[0] == null) {
                                        clicked_user[0] = user_arr[0];
                                    }
                                    // The row values come from the Temperature table; only the
                                    // user name goes through escapeSql.
                                    database.execSql("Insert into UserOne(name, temp, time, time_us) values('" + escapeSql(clicked_user[0]) + "','" + tempValue + "','" + tempTime + "', '" + tempTimeUs + "');");
                                    Toast.makeText(MainActivity.this, clicked_user[0] + getString(R.string.to_save), Toast.LENGTH_SHORT).show();

                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                builder = builder1;
                break;
            case 2:
                //case 2 : 사용자 매칭
                builder1 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                // Yes turns on auto-save for the chosen user (or the first one if none was
                // tapped), updates the button, and persists the choice through saveUserSettings.
                builder1.setIcon(R.drawable.user_small)
                        .setTitle(R.string.auto_save)
                        .setSingleChoiceItems(user_arr, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int choice) {
                                clicked_user[0] = user_arr[choice];
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (user_arr.length != 0) {
                                    if (clicked_user[0] == null) {
                                        clicked_user[0] = user_arr[0];
                                    }
                                    auto_button.setBackgroundResource(R.drawable.auto1);
                                    auto_button.setText(clicked_user[0]);
                                    saveUserSettings(clicked_user[0], true);
                                    mName = clicked_user[0];
                                    auto = true;
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                builder = builder1;
                break;

            case 5:
                // Shows the versions checkVersion last saved in the "version" file; both are ""
                // until a response has been handled.
                SharedPreferences pref = getSharedPreferences("version", MODE_PRIVATE);
                final String currentVersion = pref.getString("version_d", "");
                final String newestVersion = pref.getString("version_c", "");
                builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.update_info)
                        .setMessage(getString(R.string.current_version) + currentVersion + "\n" + getString(R.string.newest_vesion) + newestVersion)
                        .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Opens the store listing for this package through ACTION_VIEW.
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                break;

            case 6:
                // Opens this app's details page in system settings; if no activity handles that
                // action, the general application list is opened instead.
                builder = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_action_bluetooth)
                        .setMessage(R.string.ble_permission_settting)
                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent appDetailIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                            .setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(appDetailIntent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();

                                    Intent appDetailIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                                    startActivity(appDetailIntent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                break;

            case 7:
                //case 7 : 기록 데이터 전부 삭제
                builder1 = new AlertDialog.Builder(context)
                        .setIcon(R.drawable.d)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.chart_delete)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // After the rows are deleted, the graphD broadcast goes to graph
                                // listeners.
                                deleteAllTemp();
                                Intent graphIntent = new Intent("com.example.appmaker.boom3.graphD");
                                sendBroadcast(graphIntent);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                builder = builder1;
                break;

            case 10:
                // Item order matters: which 0 to 3 map to delete, language, update info and
                // settings in the switch below.
                String[] array = {getString(R.string.delete), getString(R.string.change_language), getString(R.string.update), getString(R.string.setting)};

                builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getString(R.string.menu))
                        .setItems(array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        MainActivity.this.createDialog(7).show();
                                        break;
                                    case 1:
                                        MainActivity.this.createDialog(8).show();
                                        break;
                                    case 2:
                                        MainActivity.this.createDialog(5).show();
                                        break;
                                    case 3:
                                        Intent setting = new Intent(MainActivity.this, Settings.class);
                                        startActivity(setting);
                                        break;
                                }

                            }
                        });
                break;
            case 8:

                // Yes maps the chosen label to a code and saves it, for example "русский" to "ru";
                // with no tap the first label, Korean, is used. The new code only takes effect
                // when applyLanguage runs again, hence the restart prompt.
                builder1 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.change_language)
                        .setSingleChoiceItems(languages, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int choice) {
                                clicked[0] = languages[choice];
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (languages.length != 0) {
                                    if (clicked[0] == null) {
                                        clicked[0] = languages[0];
                                    }

                                    switch (clicked[0]) {
                                        case "한국어":
                                        case "Korean":
                                        case "韩语":
                                        case "韓語":
                                        case "Корейский":
                                        case "韓国語":
                                            MainActivity.this.saveLanguage("ko");
                                            break;
                                        case "영어":
                                        case "English":
                                        case "英语":
                                        case "英語":
                                        case "Английский":
                                            MainActivity.this.saveLanguage("en");
                                            break;
                                        case "중국어(간체)":
                                        case "Simplified Chinese":
                                        case "简体中文":
                                        case "簡體中文":
                                        case "Упрощенный китайский":
                                        case "中国語(簡体)":
                                            MainActivity.this.saveLanguage("zh_cn");
                                            break;
                                        case "중국어(번체)":
                                        case "Traditional Chinese":
                                        case "繁体中文":
                                        case "繁體中文":
                                        case "Традиционный китайский":
                                        case "中国語(繁体)":
                                            MainActivity.this.saveLanguage("zh_tw");
                                            break;
                                        case "베트남어":
                                        case "Vietnamese":
                                        case "越南":
                                        case "вьетнамский":
                                        case "ベトナム語":
                                            MainActivity.this.saveLanguage("vi");
                                            break;
                                        case "러시아어":
                                        case "Russian":
                                        case "俄语":
                                        case "俄語":
                                        case "русский":
                                        case "ロシア語":
                                            MainActivity.this.saveLanguage("ru");
                                            break;
                                        case "일본어":
                                        case "Japanese":
                                        case "日文":
                                        case "японский":
                                        case "日本語":
                                            MainActivity.this.saveLanguage("ja");
                                            break;
                                    }

                                    // Dialog 9 asks the user to restart so the saved language is
                                    // applied.
                                    MainActivity.this.createDialog(9).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                builder = builder1;
                break;
            case 9:

                // OK starts the splash activity and then runs exitApp.
                builder = new AlertDialog.Builder(context)
                        .setMessage(R.string.restart_app)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(MainActivity.this, splash.class);
                                startActivity(intent);
                                exitApp();
                            }
                        });

                break;
            default:
                return null;
        }
        return builder.create();
    }

    /**
     * True once more than 2000 ms have passed since time; checkExitTime is its exact complement
     * (2000 ms or less).
     */
    private Boolean checkTime() {
        long backTime = time + 2000;

        if (System.currentTimeMillis() > backTime) {
            return true;
        } else {
            return false;
        }
    }

    private Boolean checkExitTime() {
        long backTime = time + 2000;

        if (System.currentTimeMillis() <= backTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the database and the history cursor, unregisters htsReceiver, finishes every activity
     * in the task, then ends the process. temp must already be set by showTemp, and
     * unregisterReceiver throws IllegalArgumentException unless onStartBle registered the
     * receiver.
     */
    private void exitApp() {
        database.close();
        temp.close();
        unregisterReceiver(htsReceiver);
        ActivityCompat.finishAffinity(MainActivity.this);

        System.exit(0);
    }

    /**
     * Writes name and flag in one edit so autoSave() and getname() stay consistent; turning
     * auto-save off stores "" and false.
     */
    private void saveUserSettings(String name, boolean autoSave) {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("name", name);
        editor.putBoolean("auto", autoSave);
        editor.apply();
    }

    /**
     * Posts the package name to the version server, compares the returned "version" with the
     * installed versionName as packed integers, shows an update dialog when the server's is
     * larger, and saves both strings for dialog 5. Any parse or JSON failure is logged and
     * skipped.
     */
    public void checkVersion() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.version_server) + "/process/SearchVersion",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("BackgroundThread", "onResponse(SearchVersion) 호출됨 :" + response);
                            // JSONObject.getString throws JSONException when "version" is absent,
                            // which the outer catch handles.
                            String version = new JSONObject(response).getString("version");
                            String version_d = "";

                            int store_ver = 0;
                            int device_ver = 0;

                            if (version != null) {
                                Log.e("storeVersion", version);
                                // Each "a.b.c" string is packed as a*10000 + b*100 + c, for
                                // example "1.2.3" becomes 10203, so parts up to 99 keep their
                                // order. Fewer than three parts throws, and the outer catch then
                                // skips the whole response.
                                String[] ver = version.split("\\.");
                                int a = Integer.parseInt(ver[0]);
                                int b = Integer.parseInt(ver[1]);
                                int c = Integer.parseInt(ver[2]);

                                store_ver = a * 10000 + b * 100 + c;
                            }

                            try {
                                // The installed versionName is split and packed the same way; if
                                // the package lookup fails, device_ver stays 0 and version_d stays
                                // "".
                                version_d = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                Log.e("deviceVersion", version_d);
                                String[] version_dev = version_d.split("\\.");

                                int a_d = Integer.parseInt(version_dev[0]);
                                int b_d = Integer.parseInt(version_dev[1]);
                                int c_d = Integer.parseInt(version_dev[2]);

                                device_ver = a_d * 10000 + b_d * 100 + c_d;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Log.e("MainActivity", store_ver + " " + device_ver);

                            if (version == null) {
                                Toast.makeText(MainActivity.this, "버젼정보를 읽어올 수 없습니다.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Example: server "1.3.0" gives 10300 and device "1.2.9" gives 10209,
                            // so the dialog opens.
                            if (store_ver > device_ver) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);

                                alertDialog.setTitle(R.string.update_info);
                                alertDialog.setMessage(getString(R.string.current_version) + version_d + "\n" + getString(R.string.newest_vesion) + version);
                                alertDialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });

                                alertDialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                // Not cancelable, so the user must pick update or close.
                                alertDialog.setCancelable(false);

                                alertDialog.show();
                            }
                            // Saved whether or not an update exists, so dialog 5 can show the
                            // latest values.
                            SharedPreferences pref = getSharedPreferences("version", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("version_d", version_d);
                            editor.putString("version_c", version);
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the version check is not retried.
                error.printStackTrace();

            }
        }) {
            // Supplies the POST form field app_name with this package name.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("app_name", getPackageName());
                return param;
            }
        };

        // Caching is off, so each launch asks the server again.
        stringRequest.setShouldCache(false);

        // A new request queue is created for this single request.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
