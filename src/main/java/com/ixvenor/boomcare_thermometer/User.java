/*
 * Lists the users from the USER table. On creation and on each resume it first recomputes every
 * user's mean temperature from that user's USERONE readings. It writes that mean into USER
 * together with the latest reading's time, then reads USER again and binds it to
 * UserCursorAdapter. The userCursor field is shared: loadUserNames replaces it, the adapter
 * displays it, and the row click handler reads the name and id at the clicked position to open
 * UserActivity. The action bar buttons go back, open UserCheckActivity or open addUser.
 */
package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class User extends AppCompatActivity {

    ListView userListView;
    UserCursorAdapter adapter;
    String selectedName;
    Cursor userCursor;
    /**
     * Kept as a field so the catch block in updateTemperatures can close the cursor that was open
     * when parsing failed.
     */
    Cursor tempCursor;

    // Doubles single quotes so a name can be placed inside a SQL string literal
    private static String escapeSql(String value) {
        // Example: a'b becomes a''b, which SQL reads back as a'b inside quotes; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private void bindUserAdapter() {
        // The cursor that updateTemperatures opened was read before it wrote the means, so the
        // rows are read again.
        loadUserNames();

        try {
            adapter = new UserCursorAdapter(this, userCursor);
            userListView.setAdapter(adapter);
        }catch (NumberFormatException n){
            // If the constructor throws, neither the field nor the list's adapter is replaced;
            // only a toast is shown.
            Toast.makeText(this,"AH.......",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Each user's USERONE rows are read in ascending time order, so the last row read carries the
     * latest time and time_us. Example: readings 36.5, 37.1 and 36.8 sum to 110.4, and 110.4 / 3 =
     * 36.8, so "36.8" is stored with the third reading's time.
     */
    public void updateTemperatures() {

        String[] nameList;
        nameList = loadUserNames();

        // With no users, no query or update runs.
        if (nameList.length > 0)
        {
            double[] temp = new double[nameList.length];
            String uploadedDate = null;
            String uploadedTime = null;
            String sql = null;
            try {
                for (int i = 0; i < nameList.length; i++) {

                    sql = "select temp, time, time_us from USERONE where name = '" + escapeSql(nameList[i]) + "' order by time asc ";
                    // A new cursor is opened for every user and closed once that user is done, or
                    // in the catch below.
                    tempCursor = MainActivity.database.rawQuery(sql);
                    int total = tempCursor.getCount();

                    if (total != 0) {
                        double temp_sum = 0.0;

                        while (tempCursor.moveToNext()) {
                            // A temp value that does not parse throws NumberFormatException. The
                            // catch below stops the whole loop, so the remaining users keep their
                            // earlier values.
                            temp_sum += Double.parseDouble(tempCursor.getString(0));
                            uploadedDate = tempCursor.getString(1);
                            uploadedTime = tempCursor.getString(2);
                        }

                        // total is greater than 0 in this branch, so the division never divides by
                        // zero.
                        temp[i] = temp_sum / total;

                        // A mean of 0 or less clears the user's fields, the same as having no
                        // readings.
                        if (temp[i] > 0) {

                            // The fixed Korean locale formats with a '.' decimal point whatever
                            // the device locale, so the stored text stays parseable by
                            // Double.parseDouble.
                            MainActivity.database.execSql("Update USER set temp = '" + String.format(Locale.KOREAN, "%.1f", temp[i]) + "' , time = '"
                                    + uploadedDate + "', time_us = '" + uploadedTime + "' WHERE name = '" + escapeSql(nameList[i]) + "';");
                        } else {
                            //user's temperature 0도
                            MainActivity.database.execSql("Update USER set temp = null , time = null , time_us = null WHERE name = '" + escapeSql(nameList[i]) + "';");
                        }
                    } else {

                        //user's temperature 설정 안됨
                        MainActivity.database.execSql("Update USER set temp = null , time = null , time_us = null WHERE name = '" + escapeSql(nameList[i]) + "';");
                    }
                    tempCursor.close();
                }
            }catch (NumberFormatException n){
                tempCursor.close();
                Toast.makeText(this,"AH.......",Toast.LENGTH_LONG).show();
            }
        }
    }

    public String[] loadUserNames() {

        // Index 1 is the name, read here and by the click handler. Index 4 is the _id column the
        // click handler sends as "id". time_us at index 5 is also aliased _id.
        String sql = "select temp, name, img, time, _id, time_us  as _id, temp, name, age, sex, img, time, time_us from USER";

        String[] userName;

        // The cursor is kept in a field for the adapter and click handler; each call closes the
        // earlier cursor and replaces it.
        if (userCursor != null) {
            userCursor.close();
        }
        userCursor = MainActivity.database.rawQuery(sql);
        // The array has one slot per row, so an empty table gives an empty array, which
        // updateTemperatures skips.
        userName = new String[userCursor.getCount()];

        int i = 0;

        if (userCursor.getCount() > 0) {

            while(userCursor.moveToNext()) {
                userName[i] = userCursor.getString(1);
                i++;
            }
        }

        return userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);

        userListView = (ListView)findViewById(R.id.userlistView);
        userListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows this same cursor, so a list position is also the cursor's row
                // index.
                userCursor.moveToPosition(position);
                String name = userCursor.getString(1);
                selectedName = name;

                int userID = userCursor.getInt(4);

                Intent intent = new Intent(User.this, UserActivity.class);
                intent.putExtra("name" , selectedName);
                intent.putExtra("id", userID);
                startActivity(intent);
            }
        });

        ActionBar mActionbar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = inflater.inflate(R.layout.actionbar2, null);



        if (mActionbar != null) {

            mActionbar.setDisplayShowCustomEnabled(true);
            mActionbar.setDisplayHomeAsUpEnabled(false);
            mActionbar.setDisplayShowTitleEnabled(false);
            mActionbar.setDisplayShowHomeEnabled(false);
            mActionbar.setCustomView(mCustomView);

        }
        Toolbar parent = (Toolbar)mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        ImageButton backButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_user_back);
        ImageButton deleteButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_user_delete);
        ImageButton addButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_user_add);
        TextView actionBarTitle = (TextView)mCustomView.findViewById(R.id.actionbar_user_title);
        actionBarTitle.setText(R.string.userlist);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(User.this, UserCheckActivity.class);
                startActivity(intent1);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(User.this, addUser.class);
                startActivity(intent2);
            }
        });

        // Averages are written first; bindUserAdapter then reads the rows again so that they show
        // them.
        updateTemperatures();
        // Runs after the averages are written so that the list shows the new values.
        bindUserAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor the list adapter is showing, as the activity is destroyed.
        userCursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, for example from addUser or UserCheckActivity, so
        // changes made there show up. On first start it follows the same pair of calls in
        // onCreate.
        updateTemperatures();
        bindUserAdapter();
    }
}
