/*
 * Limits a labeled seek bar to the range 0 to 100 and labels each value as a percentage, so 40
 * reads "40%". Locale.US keeps ASCII digits whatever the device locale.
 */
package se.tg3.dagsalmanackan;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class SeekBarOpacity extends LabeledSeekBar
{
	public SeekBarOpacity(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	String formatValue(int value)
	{
		return String.format(Locale.US, "%d%%", value);
	}

	@Override
	float getMaxValue()
	{
		return 100.0f;
	}

	@Override
	float getMinValue()
	{
		return 0.0f;
	}
}
