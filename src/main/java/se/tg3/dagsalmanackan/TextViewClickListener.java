package se.tg3.dagsalmanackan;

import android.view.View;
import android.widget.TextView;

// Click listener that forwards the date format caption and the sample date to CalendarStyleEditor
public final class TextViewClickListener implements View.OnClickListener {
  public final CalendarStyleEditor editor;
  public final TextView textView;
  public final int year;
  public final int month;
  public final int day;

  /**
   * Stores the editor, the caption and the date once, so each click reuses the same arguments.
   */
  public TextViewClickListener(CalendarStyleEditor editor, TextView textView, int year, int month, int day) {
    this.editor = editor;
    this.textView = textView;
    this.year = year;
    this.month = month;
    this.day = day;
  }

  @Override
  public final void onClick(View v) {
    // The clicked view is passed along with the stored values, unchanged.
    CalendarStyleEditor.onDateFormatPrevious(editor, textView, year, month, day, v);
  }
}
