/*
 * Lets the user select several users and delete them. onResume queries USER into userCursor, binds
 * CheckableUserCursorAdapter, and makes checkedNames with one slot per row. Row taps and the
 * select-all box fill or clear slots by list position, keep the adapter's check marks in step, and
 * show the delete button only while a slot is filled. Confirming the delete dialog removes each
 * checked name from USER and USERONE and cancels that user's alarm with the value in column 5 of
 * the same cursor row. It then closes the cursor and finishes. The slot index and the cursor row
 * are the same index throughout, so both must come from the same query.
 */
package com.ixvenor.boomcare_thermometer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvenor.boomcare_thermometer.Alarms.AlarmScheduler;

public class UserCheckActivity extends AppCompatActivity {

    ListView userListView;
    CheckableUserCursorAdapter adapter;
    CheckBox selectAllBox;
    ImageButton deleteButton;
    /**
     * Slot i holds the name of cursor row i while that row is checked, and null otherwise.
     */
    public String[] checkedNames;
    Cursor userCursor;
    /**
     * Recomputed on every row tap; true only when every slot is filled.
     */
    Boolean allChecked = true;

    // Doubles single quotes so a name can be placed inside a SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void setupUserList() {
        userListView = (ListView) findViewById(R.id.userlistView);
        try {
            // If the constructor throws, the earlier adapter stays and only a toast is shown.
            adapter = new CheckableUserCursorAdapter(this, userCursor);
            userListView.setAdapter(adapter);
            userListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        }catch (NumberFormatException n){
            Toast.makeText(this,"AH.......",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Only id 1 builds a dialog; any other id returns null. The delete button always passes 1.
     */
    protected Dialog createDeleteDialog(int id) {
        switch(id) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.d)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.chart_one_delete)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Slot i and cursor row i belong to the same user, so column 5 of
                                // row i is the value passed with that name to cancelAlarm.
                                for(int i = 0; i < checkedNames.length; i++){
                                    if(checkedNames[i] != null){
                                        MainActivity.database.execSql("delete from USER where name = '" + escapeSql(checkedNames[i]) + "';");
                                        MainActivity.database.execSql("delete from USERONE where name = '" + escapeSql(checkedNames[i]) + "';");

                                        userCursor.moveToPosition(i);
                                        // A new scheduler is created for each deleted user.
                                        AlarmScheduler alarmScheduler = new AlarmScheduler(UserCheckActivity.this);
                                       alarmScheduler.cancelAlarm(checkedNames[i], userCursor.getInt(5));
                                    }
                                }
                                // The cursor is closed before finishing; the User screen reads
                                // USER again when it resumes.
                                userCursor.close();
                                finish();
                            }})
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // dismiss.
                            }});
                return builder.create();

            default:
                break;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The null check covers a back press before onResume has made the first query.
        if (userCursor != null) {
            userCursor.close();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlist);

        ActionBar mActionbar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = inflater.inflate(R.layout.actionbar2_1, null);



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
        TextView title = (TextView)mCustomView.findViewById(R.id.actionbar_usercheck_title);
        title.setText(getString(R.string.userdelete));
        ImageButton backButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_usercheck_back);
        deleteButton = (ImageButton)mCustomView.findViewById(R.id.actionbar_usercheck_delete);

        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Dialog dialog = createDeleteDialog(1);
                dialog.show();
            }

        });

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The select-all box sits in the custom action bar, not in the list.
        selectAllBox = (CheckBox)mCustomView.findViewById(R.id.checkBox3);

        userListView = (ListView)findViewById(R.id.userlistView);

        userListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);


                // A tap anywhere on the row flips the row's own checkbox, and its new state
                // decides the branch below.
                checkBox.setChecked(!checkBox.isChecked());
                userCursor.moveToFirst();
                userCursor.moveToPosition(position);

                if(checkBox.isChecked()){
                    // The slot at the tapped position takes that row's name, so deleting uses
                    // positions that match the cursor.
                    checkedNames[position] = userCursor.getString(1);
                    adapter.setItemChecked(position, true);
                    deleteButton.setVisibility(View.VISIBLE);

                }else {
                    checkedNames[position] = null;
                    adapter.setItemChecked(position, false);
                }
                // checkedName stays null only when no entry is checked, and that hides the delete
                // button.
                String checkedName = null;
                allChecked = true;
                // Example: with three rows and slots [a, null, c], checkedName ends as c and
                // allChecked is false. The delete button stays visible and the select-all box is
                // cleared.
                for (int i = 0; i < checkedNames.length; i ++)
                {
                    if(checkedNames[i] != null) {
                        checkedName = checkedNames[i];
                    }else {
                        allChecked = false;
                    }
                }
                if(checkedName == null)
                {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
                selectAllBox.setChecked(allChecked);
                // 모든 항목 선택한 경우 selectAllBox 체크해주기

            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener (){

            @Override
            public void onClick(View v) {
                // When onClick runs, the box has already toggled, so isChecked gives the state the
                // user just chose.
                if(selectAllBox.isChecked()){
                    adapter.setAllChecked(true);
                    userCursor.moveToFirst();
                    // Walks the cursor from its first row and fills each slot with that row's
                    // name.
                    for(int i = 0; i < userCursor.getCount(); i ++){
                        checkedNames[i] = userCursor.getString(1);
                        userCursor.moveToNext();
                    }
                    deleteButton.setVisibility(View.VISIBLE);
                }else {
                    adapter.setAllChecked(false);
                    // Every slot is cleared, so the delete dialog will remove nobody.
                    for(int i = 0; i < userCursor.getCount(); i ++){
                        checkedNames[i] = null;
                    }
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(userCursor != null) {
            userCursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Index 1 is the name and index 5 is _id; the delete dialog reads both by these positions.
        String sql = "select temp, name, img, time, time_us, _id as _id, temp, name, age, sex, img, time, time_us from USER";

        if (userCursor != null) {
            userCursor.close();
        }
        // The earlier cursor is closed and replaced, so the list and slots follow the latest USER
        // rows.
        userCursor = MainActivity.database.rawQuery(sql);

        setupUserList();
        // A new array is made after each query and sized to its rows, which also drops any earlier
        // selection.
        checkedNames = new String[userCursor.getCount()];

    }

}
