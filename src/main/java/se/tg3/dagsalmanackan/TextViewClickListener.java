package se.tg3.dagsalmanackan;

import android.view.View;
import android.widget.TextView;

// Click listener that forwards a TextView and three values to CalendarStyleEditor
public final class TextViewClickListener implements View.OnClickListener {
  public final CalendarStyleEditor handler;
  public final TextView textView;
  public final int firstValue;
  public final int secondValue;
  public final int thirdValue;

  /**
   * Stores the editor, the view and three values once, so each click reuses the same arguments.
   */
  public TextViewClickListener(CalendarStyleEditor handler, TextView textView, int firstValue, int secondValue, int thirdValue) {
    this.handler = handler;
    this.textView = textView;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
  }

  @Override
  public final void onClick(View v) {
    // The clicked view is passed along with the stored values, unchanged.
    CalendarStyleEditor.onDateFormatPrevious(handler, textView, firstValue, secondValue, thirdValue, v);
  }
}
