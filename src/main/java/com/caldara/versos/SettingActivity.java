/*
 * Shows one switch bound to the "send_download_link" preference in the "MyPref" file. Each change
 * is saved as soon as the switch flips; there is no separate save step.
 */
package com.caldara.versos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

/**
 * The "send download link" switch, read by the quote share in QuoteDetailsText.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The file name and key must match the ones the share code reads, or the switch would
        // change a value no one reads.
        final SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        SwitchCompat sendLink = findViewById(R.id.switch_download_link);
        // When the value has never been saved, the switch shows on, so the default is to send the
        // link.
        sendLink.setChecked(prefs.getBoolean("send_download_link", true));
        sendLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes in the background, so leaving the screen right after a flip still
                // keeps the new value.
                prefs.edit().putBoolean("send_download_link", isChecked).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; back navigation is left to the activity stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
