/*
 * Shows a settings screen with one switch that turns the thermometer's sound on or off. The screen
 * also has a custom action bar whose buttons go back, open UserCheckActivity or open addUser. The
 * switch starts from the "sound" flag in the "settings" preferences. Each change writes one byte,
 * 1 for on and 0 for off, to the GATT characteristic kept statically on HtsManager, but only when
 * that characteristic is present. It then stores the flag and shows a toast, so without a
 * characteristic only the stored preference changes.
 */
package com.ixvenor.boomcare_thermometer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvenor.boomcare_thermometer.BLE.hts.HtsManager;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        ActionBar mActionbar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view is attached to the action bar's Toolbar only by
        // setCustomView below.
        View mCustomView = inflater.inflate(R.layout.actionbar2, null);



        if (mActionbar != null) {

            mActionbar.setDisplayShowCustomEnabled(true);
            mActionbar.setDisplayHomeAsUpEnabled(false);
            mActionbar.setDisplayShowTitleEnabled(false);
            mActionbar.setDisplayShowHomeEnabled(false);
            mActionbar.setCustomView(mCustomView);

        }
        // Once setCustomView has attached the custom view, its parent is the action bar's Toolbar.
        // Zeroing that Toolbar's insets and padding lets the custom layout span the full bar
        // width.
        Toolbar parent = (Toolbar)mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        ImageButton backButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_user_back);
        ImageButton deleteButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_user_delete);
        ImageButton addButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_user_add);
        TextView actionBarTitle = (TextView)mCustomView.findViewById(R.id.actionbar_user_title);
        actionBarTitle.setText(R.string.setting);

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Settings.this, UserCheckActivity.class);
                startActivity(intent1);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(Settings.this, addUser.class);
                startActivity(intent2);
            }
        });

        Switch soundSwitch = findViewById(R.id.sound);
        // The "settings" file is the one the switch reads and writes.
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // This one editor is captured by the listener and reused for every change of the switch.
        SharedPreferences.Editor editor = settings.edit();

        // A missing key reads as true, so sound counts as on until it is first turned off. The
        // switch is set before the listener is attached, so this initial state sends no byte and
        // shows no toast.
        soundSwitch.setChecked(settings.getBoolean("sound", true));

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // When no characteristic is held, the device write is skipped but the
                    // preference below is still saved.
                    if(HtsManager.settingsCharacteristic != null){
                        HtsManager.settingsCharacteristic.setValue(new byte[]{(byte)0x01});
                        HtsManager.bluetoothGatt.writeCharacteristic(HtsManager.settingsCharacteristic);
                    }

                    editor.putBoolean("sound",true);
                    Toast.makeText(Settings.this,"Sound On",Toast.LENGTH_SHORT).show();
                }else {
                    if(HtsManager.settingsCharacteristic != null){
                        HtsManager.settingsCharacteristic.setValue(new byte[]{(byte)0x00});
                        HtsManager.bluetoothGatt.writeCharacteristic(HtsManager.settingsCharacteristic);
                    }
                    editor.putBoolean("sound",false);
                    Toast.makeText(Settings.this,"Sound Off",Toast.LENGTH_SHORT).show();
                }
                // apply saves the flag put in either branch asynchronously, so the next onCreate
                // reads the new value.
                editor.apply();
            }
        });
    }

}
