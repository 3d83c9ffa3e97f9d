/*
 * Classifies card numbers by their leading digits and maps the result to a brand drawable. It also
 * builds a masked display string for a saved card, and provides a base TextWatcher that puts
 * separator characters back in as the user types. getCardIcon passes its input to getCardType,
 * which first strips non-digits with digitsOnly. SeparatorTextWatcher splits its work between two
 * callbacks: beforeTextChanged records whether a lone separator is being deleted, and
 * afterTextChanged acts on that record, so for each edit the two must run in that order.
 */
package com.lornevan.android.ui.account.payment;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.lornevan.android.R;
import com.lornevan.android.ui.account.models.PaymentCard;

public class CardUtils {

	private static final String TAG = CardUtils.class.getSimpleName();

	/**
	 * Enumeration containing all the possible credit card types.
	 */
	public static final class CardType {

		public static final int
			UNKNOWN = 1,
			VISA = 2,
			MASTERCARD = 3,
			DISCOVER = 4,
			AMEX = 5,
			DINERS = 6,
			JCB = 7;

		/**
		 * @return an array of all the CardType values
		 */
		public static int[] values() {
			// Returns a copy, so callers cannot change the shared VALUES array.
			return VALUES.clone();
		}

		protected CardType() {
		}

		private static final int[] VALUES = new int[] {
				UNKNOWN,
				VISA,
				MASTERCARD,
				DISCOVER,
				AMEX,
				DINERS,
				JCB
		};
	}

	/**
	 * Prefixes are tested in order and the first match wins. For "6011 0000", firstTwo is 60, so
	 * the result is DISCOVER. For "3056...", firstTwo is 30 and firstThree is 305, so the result
	 * is DINERS. Null or empty input leaves every prefix at 0 and returns UNKNOWN, and since only
	 * digits remain, parseInt cannot fail.
	 */
	public static int getCardType(String cardNumber) {
		cardNumber = digitsOnly(cardNumber);
		int firstDigit = cardNumber.length() > 0 ? Integer.parseInt(cardNumber.substring(0, 1)) : 0;
		int firstTwo = cardNumber.length() > 1 ? Integer.parseInt(cardNumber.substring(0, 2)) : 0;
		int firstThree = cardNumber.length() > 2 ? Integer.parseInt(cardNumber.substring(0, 3)) : 0;
		if (firstTwo == 34 || firstTwo == 37) {
			return CardType.AMEX;
		} else if (firstTwo >= 51 && firstTwo <= 55) {
			return CardType.MASTERCARD;
		} else if (firstTwo == 60 || firstTwo == 62 || firstTwo == 64 || firstTwo == 65) {
			return CardType.DISCOVER;
		} else if (firstDigit == 4) {
			return CardType.VISA;
		} else if ((firstThree >= 300 && firstThree <= 305) || firstTwo == 36 || firstTwo == 38) {
			return CardType.DINERS;
		} else if (firstTwo == 35) {
			return CardType.JCB;
		}

		return CardType.UNKNOWN;
	}

	/**
	 * Clears any invalid characters from a raw CC number.
	 */
	public static String digitsOnly(String raw) {
		// Null and empty input both yield "". Otherwise every run of non-digits is removed, so
		// "4111-1111 1111" becomes "411111111111".
		return TextUtils.isEmpty(raw) ? "" : raw.trim().replaceAll("\\D+","");
	}

	public static int getCardIcon(String creditCardNumber) {
		switch (getCardType(creditCardNumber)) {
			case CardType.AMEX:
				return R.drawable.card_amex;
			case CardType.DINERS:
				return R.drawable.card_diners;
			case CardType.DISCOVER:
				return R.drawable.card_discover;
			case CardType.JCB:
				return R.drawable.card_jcb;
			case CardType.MASTERCARD:
				return R.drawable.card_mastercard;
			case CardType.VISA:
				return R.drawable.card_visa;
			default:
				return R.drawable.card_placeholder;
		}
	}

	public static String getMaskedNumber(PaymentCard card) {
		// Three groups of four bullets by default. A brand equal to "american express" in any
		// letter case gets a 4-6-1 layout instead, which with four last digits reads as 4-6-5.
		String mask = "•••• •••• •••• ";
		if(card.brand.toLowerCase().equals("american express")) {
			mask = "•••• •••••• •";
		}
		return mask + card.lastFour;
	}

	public static abstract class SeparatorTextWatcher implements TextWatcher {

		final char separator;

		/**
		 * These flags are set in beforeTextChanged and used in afterTextChanged.
		 * cursorAfterSeparator tells a backspace (cursor just after the separator) from a forward
		 * delete, and changeStart holds the separator's index.
		 */
		boolean separatorDeleted;
		boolean cursorAfterSeparator;
		private int changeStart;
		/**
		 * Re-entrancy guard: the edits made in afterTextChanged fire this watcher again, and while
		 * this flag is true both callbacks skip their work.
		 */
		boolean formatting;

		public SeparatorTextWatcher(char separator) {
			this.separator = separator;
		}

		/**
		 * Checks whether a separator must follow the character on the given index in the input.
		 * @return true if a separator should be inserted after the character
		 */
		public abstract boolean isSeparatorAt(String input, int index);

		/** Formats the given unformatted input by adding separators */
		public abstract String formatText(String unformattedInput);

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (!formatting) {
				int selStart = Selection.getSelectionStart(s);
				int selEnd = Selection.getSelectionEnd(s);
				// Only a one-character removal (count 1, after 0) of a separator, with no selected
				// range, counts as a separator deletion.
				if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == separator && selStart == selEnd) {
					separatorDeleted = true;
					changeStart = start;
					cursorAfterSeparator = selStart == start + 1;
				} else {
					separatorDeleted = false;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void afterTextChanged(Editable s) {
			if (formatting || s.toString().contains(".")) {
				return;
			}
			// Removing only a separator would be undone by reformatting, so the neighbouring digit
			// goes too. Example: "1234 5678" with the cursor after the space, then backspace,
			// gives changeStart 4 and cursorAfterSeparator true. delete(3, 4) then turns
			// "12345678" into "1235678".
			if (separatorDeleted && changeStart > 0) {
				formatting = true;
				if (cursorAfterSeparator) {
					if (changeStart - 1 < s.length()) {
						s.delete(changeStart - 1, changeStart); // delete the character before the separator
					}
				} else {
					if (changeStart < s.length()) {
						s.delete(changeStart, changeStart + 1); // delete the character after the separator
					}
				}
				formatting = false;
			}

			formatting = true;
			String formatted = formatText(s.toString());

			// The cursor is mapped into separator-free positions, and the rebuild loop counts the
			// separators it inserts before that point. Suppose formatText strips separators and
			// isSeparatorAt is true at index 3. Then "1234 567" with the cursor at 8 gives
			// selEndFormatted 7, one separator before it, and the cursor lands back at 8.
			int selEnd = Selection.getSelectionEnd(s);
			int separatorsBeforeSelEnd = 0;
			for (int i = 0; i < selEnd; i++) {
				if (s.charAt(i) == separator) {
					++separatorsBeforeSelEnd;
				}
			}

			int selEndFormatted = selEnd - separatorsBeforeSelEnd;
			int separatorsBeforeSelEndFormatted = 0;

			String newValue = "";
			for (int i = 0; i < formatted.length(); i++) {
				newValue += formatted.charAt(i);
				if (isSeparatorAt(formatted, i)) {
					newValue += separator;
					if (i < selEndFormatted) {
						++separatorsBeforeSelEndFormatted;
					}
				}
			}

			// Replacing the content fires the watcher again, but formatting is still true, so that
			// nested call returns at once.
			s.replace(0, s.length(), newValue);

			Selection.setSelection(s, selEndFormatted + separatorsBeforeSelEndFormatted);
			formatting = false;
		}
	}
}
