package com.raltarel.civetphone.util;

import android.util.Patterns;
import android.widget.EditText;

/** Checks of form fields; a failed check marks the field with an error. */
public class InputValidator {
	/** True when the field is empty; the field then shows its name as the error. */
	public static boolean isEmpty(EditText field, String fieldName) {
		boolean empty = field.getText().toString().trim().isEmpty();
		if (empty) field.setError(fieldName);
		return empty;
	}

	public static boolean isEmail(EditText field) {
		boolean ok = Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches();
		if (!ok) field.setError(field.getHint());
		return ok;
	}
}
