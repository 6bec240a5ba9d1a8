/*
 * Sleep-timer form of the time input dialog. It turns the entered hours and minutes into an alarm
 * that broadcasts the sleep intent, stores the alarm time in MyApplication.sleepTime and closes.
 */
package app.subtitle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import mp3.music.download.player.music.search.MyApplication;

public class SleepTimerDialog extends TimeInputDialog {
    @Override
    public void startSleepTimer() {
        // Empty fields count as zero. E.g. "1" hour and "30" minutes give 5,400,000 ms, i.e. 90
        // minutes, with all products kept in long.
        long micro = 0;
        if (!hours.equals("")) {
            micro += Long.parseLong(hours) * 60 * 60 * 1000 * 1000;
        }
        if (!this.minutes.equals("")) {
            micro += Long.parseLong(this.minutes) * 60 * 1000 * 1000;
        }
        long mili = micro / 1000;
        // Durations of 24 hours or more set no alarm, but the dialog still closes.
        if (mili < 1000 * 60 * 60 * 24) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + (mili));
            calendar.set(Calendar.SECOND, 0);
            AlarmManager am = (AlarmManager) MyApplication.instance.getSystemService(Context.ALARM_SERVICE);
            Intent in = new Intent("mp3.music.download.player.music.search.SleepIntent");
            // A fixed request code and intent with FLAG_UPDATE_CURRENT make each new timer replace
            // the previous one.
            PendingIntent pi = PendingIntent.getBroadcast(MyApplication.instance, 0, in, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
            MyApplication.sleepTime = calendar;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mode = 4;
        return v;
    }
}
