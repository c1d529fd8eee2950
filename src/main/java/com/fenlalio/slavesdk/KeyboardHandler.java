/*
 * Drives the amount keypad. Each digit key appends to a string of typed cents, which is
 * reformatted as units with two decimals and shown in the sum view, in smaller text past a length
 * limit. The typed digits and their count have getters and setters so an entry can be restored.
 * setAmount only changes the displayed amount and leaves them as they are.
 */
package com.fenlalio.slavesdk;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * The amount keypad of OperationActivity: typed digits fill the amount from the cents up, e.g.
 * 5, 0 gives 0.50; Clear starts again. Amounts longer than the large text limit are shown
 * smaller.
 */
class KeyboardHandler implements View.OnClickListener
{
	/**
	 * At most 8 digits are taken, so the largest amount is 99999999 cents, shown as 999999.99,
	 * well within a long.
	 */
	private static final int MAX_CHARS = 8;
	private static final int[] DIGIT_KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

	private TextView mSumText;
	/**
	 * Length of the amount text above which it is drawn at 60% of the large size.
	 */
	private int mLargeTextLengthLimit;
	private float mLargeTextSize;
	private String mAmount = "0.00";
	private String mAddedChars = "";
	private int mCharCounter = 0;

	KeyboardHandler(Activity activity, View rootView, int largeTextLengthLimit)
	{
		mSumText = (TextView) rootView.findViewById(R.id.sum_text);
		mLargeTextSize = mSumText.getTextSize();
		mLargeTextLengthLimit = largeTextLengthLimit;
		for (int key : DIGIT_KEYS)
			rootView.findViewById(key).setOnClickListener(this);
		rootView.findViewById(R.id.key_clear).setOnClickListener(this);
		showAmount();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.key_clear)
		{
			reset();
			return;
		}
		for (int digit = 0; digit < DIGIT_KEYS.length; digit++)
		{
			// a leading zero adds nothing to the amount
			if (DIGIT_KEYS[digit] == v.getId() && mCharCounter < MAX_CHARS && !(digit == 0 && mCharCounter == 0))
			{
				mAddedChars += digit;
				mCharCounter++;
				// For example, typing 1, 2, 3, 4 gives 1234 cents, split into 12 and 34 and shown
				// as 12.34. Locale.US keeps the dot as the decimal separator.
				long cents = Long.parseLong(mAddedChars);
				mAmount = String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
				showAmount();
			}
		}
	}

	private void showAmount()
	{
		// The size is computed from the size read at construction each time, so shrinking never
		// compounds and a short amount gets the large size back.
		mSumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAmount.length() > mLargeTextLengthLimit ? mLargeTextSize * 0.6f : mLargeTextSize);
		mSumText.setText(mAmount);
	}

	String getAmount()
	{
		return mAmount;
	}

	/**
	 * An amount that cannot be read becomes 0.00.
	 */
	void setAmount(String amount)
	{
		String formatted = amount == null ? "" : Utils.formatAmount(amount);
		// An empty formatted result becomes 0.00, so the view never shows an empty amount.
		mAmount = formatted.isEmpty() ? "0.00" : formatted;
		showAmount();
	}

	String getAddedChars()
	{
		return mAddedChars;
	}

	void setAddedChars(String addedChars)
	{
		mAddedChars = addedChars;
	}

	int getCharCounter()
	{
		return mCharCounter;
	}

	void setCharCounter(int charCounter)
	{
		mCharCounter = charCounter;
	}

	void reset()
	{
		// This clears the typed digits as well as the shown amount, so the next digit starts a new
		// entry from the cents up.
		mAddedChars = "";
		mCharCounter = 0;
		mAmount = "0.00";
		showAmount();
	}
}
