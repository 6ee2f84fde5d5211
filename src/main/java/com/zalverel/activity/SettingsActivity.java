/*
 * Settings screen with two switches and an about section. Each switch starts from its stored
 * preference, extended view or push notifications, and writes the preference on every change. The
 * about button opens url_about in an external viewer. The about layout, text and divider line are
 * shown or hidden together by the show_about resource.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalverel.android.socialsamosa.R;
import com.zalverel.tools.MySharedPreferences;

public class SettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);

        // Toggle button for extended view
        Switch on_off_extended_view = (Switch) findViewById(R.id.btn_extended_view);
        // Toggle button for PUSH notifications
        Switch on_off_push = (Switch) findViewById(R.id.btn_push_notifications);

        final MySharedPreferences preferences = new MySharedPreferences(getApplicationContext());

        // Extended setting on/off
        Boolean extended_view = preferences.getPreferencesView();
        // The stored Boolean is unboxed here, so getPreferencesView must return non-null;
        // setChecked runs before the listener is attached, so it writes nothing back.
        on_off_extended_view.setChecked(extended_view);

        // Push notification setting on/off
        Boolean push = preferences.getPreferencesPush();
        // Also unboxed, and also set before its listener is attached.
        on_off_push.setChecked(push);
        on_off_extended_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once on each toggle; the screen has no save step.
                preferences.setPreferencesView(isChecked);
            }
        });
        on_off_extended_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        on_off_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved at once, like the extended-view setting.
                preferences.setPreferencesPush(isChecked);
            }
        });
        on_off_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        Button buttonAbout = (Button) findViewById(R.id.button_about);
        buttonAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the about address from resources in whichever app handles ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_about)));
                startActivity(browserIntent);
            }
        });
        RelativeLayout layoutAbout = (RelativeLayout) findViewById(R.id.layout_about);
        // The same show_about flag drives this layout, the text and the line, so the three always
        // share one visibility.
        layoutAbout.setVisibility(getResources().getBoolean(R.bool.show_about) ? View.VISIBLE : View.GONE);
        TextView textAbout = (TextView) findViewById(R.id.text_about);
        textAbout.setVisibility(getResources().getBoolean(R.bool.show_about) ? View.VISIBLE : View.GONE);
        View line = findViewById(R.id.line);
        line.setVisibility(getResources().getBoolean(R.bool.show_about) ? View.VISIBLE : View.GONE);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
                break;
        }
        return true;
    }
}
