/*
 * Limits numeric text input to a set number of integer and fractional digits by deleting at most
 * one character per edit. With no '.' or ',' separator, the character at index digitsBeforeZero is
 * removed. With a separator, the character before it is removed when there are too many integer
 * digits, and otherwise one digit past digitsAfterZero is removed. The constructor takes the
 * fractional digit count first.
 */
package world.easysolution.myluggagechecklist.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class NumberCorrect implements TextWatcher {
	
	private int digitsBeforeZero = 6;
	private int digitsAfterZero = 2;
	
	public NumberCorrect() {
	}
	
	public NumberCorrect(int _digitsAfterZero, int _digitsBeforeZero) {
		digitsBeforeZero = _digitsBeforeZero;
		digitsAfterZero = _digitsAfterZero;
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged (CharSequence s, int start, int before, int count) {}
	public void afterTextChanged(Editable s) {
		String value = s.toString();
		
		int dotPos = value.indexOf('.');
		if (dotPos == -1) {
			dotPos = value.indexOf(',');
		}
		if (dotPos == -1) {
			// With the defaults, typing 1234567 removes the seventh character and leaves 123456.
			if ((s.length() > digitsBeforeZero) && (dotPos != s.length() - 1)) {
				s.replace(digitsBeforeZero, digitsBeforeZero + 1, "");
			}
		}
		if (dotPos != -1) {
			if (dotPos > digitsBeforeZero) {
				s.replace(dotPos - 1, dotPos - 1 + 1, "");				
			}
		}
		if (dotPos != -1) {
			if (s.length() > dotPos + 1 + digitsAfterZero) {
				s.replace(dotPos + digitsAfterZero + 1, dotPos + digitsAfterZero + 1 + 1, "");
			}
		}
	}	
}
