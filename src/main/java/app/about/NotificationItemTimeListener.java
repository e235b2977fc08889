/*
 * Receives the time picked in a notification row's dialog, stores the hour and minute on that
 * row's entry, saves the store, raises the change flag and relabels the row's time button.
 */
package app.about;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class NotificationItemTimeListener implements TimePickerDialog.OnTimeSetListener {

    final OptionsView.NotificationItem notificationItem;

    NotificationItemTimeListener(OptionsView.NotificationItem notificationItem) {
        this.notificationItem = notificationItem;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        notificationItem.reminder.setHour(hour);
        notificationItem.reminder.setMinute(minute);

        NotificationStore.getInstance().save();

        OptionsView.notificationsChanged = true;

        // Both parts are zero-padded, so hour 7 and minute 5 show as 07:05.
        notificationItem.timeButton.setText(String.format("%02d", notificationItem.reminder.getHour()) + ":" + String.format("%02d", notificationItem.reminder.getMinute()));
    }
}
