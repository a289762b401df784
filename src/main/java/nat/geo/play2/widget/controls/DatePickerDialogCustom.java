package nat.geo.play2.widget.controls;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog with a fixed title. The picked date goes to the listener when the user
 * confirms; OnDateSetListener is the one DatePickerDialog declares.
 */
public class DatePickerDialogCustom extends DatePickerDialog {

    /**
     * monthOfYear counts from 0, as in Calendar.
     */
    public DatePickerDialogCustom(Context context, String title, int year, int monthOfYear, int dayOfMonth, OnDateSetListener listener) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        setTitle(title);
    }
}
