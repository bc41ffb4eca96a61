/*
 * Shows the date the new subscription ends. It starts from the stored "vip_time", or from now if
 * that is absent, and adds three days, a month or a year according to "vip_id" and "is_3_day".
 * Both buttons just close the screen.
 */
package com.garrezo.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.AppPrefs;

import com.garrezo.vpn.base.BaseApplication;
import com.unlimited.vpn.proxy.chame.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VipSuccessActivity extends AppCompatActivity implements View.OnClickListener{

    private void showExpiryDate() {
        Date nowDate = new Date(AppPrefs.getLong("vip_time", System.currentTimeMillis()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        // An absent "vip_id" counts as monthly, so the yearly branch runs only for a stored
        // "year_0617". Any other id shows the start date unchanged.
        if (AppPrefs.getString("vip_id", "month_0617").equals("month_0617")) {
            if (AppPrefs.getBoolean("is_3_day", false)) {
                // The default lenient Calendar rolls overflow into the next month: day 30 of a
                // 31-day month plus three gives day 2 of the following month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
            } else {
                // Setting the month does not clamp the day: day 31 moved into a 28-day month rolls
                // over to day 3 of the month after.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            }
        } else if (AppPrefs.getString("vip_id", "year_0617").equals("year_0617")) {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        }

        Date date = calendar.getTime();
        // Formats with the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM / dd / yyyy");
        String time = format.format(date);

        TextView textView = findViewById(R.id.date);
        textView.setText(time);
    }

    private void bindClickListeners() {
        findViewById(R.id.enjoy).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.close) {
            finish();
        } else if (v.getId() == R.id.enjoy) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_success);
        BaseApplication.getInstance().getBillingManager().startConnection();
        bindClickListeners();
        showExpiryDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
