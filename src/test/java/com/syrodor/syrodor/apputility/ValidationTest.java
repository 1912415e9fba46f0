/*
 * Checks the Validation helpers against real EditText fields under Robolectric. Each test builds a
 * field with field(), calls one validator and reads back the error it set with error(). A false
 * result comes with a message on the field. Each validator's boolean flag decides whether empty
 * input may pass. The cases cover blank input that trims to nothing, input too short after
 * trimming, a malformed email, a digit in a name and an empty required number.
 */
package com.syrodor.syrodor.apputility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the sign-up, login and settings forms check their fields with. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

	/**
	 * EditText is a real widget here, so it needs the application context that RuntimeEnvironment
	 * supplies.
	 */
	private static EditText field(String text) {
		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		editText.setText(text);
		return editText;
	}

	/**
	 * Returns the message a validator set on the field, or null when none was set, so asserts
	 * compare plain strings.
	 */
	private static String error(EditText editText) {
		return editText.getError() == null ? null : editText.getError().toString();
	}

	@Test
	public void mandatoryFieldNeedsTextOfTheMinimumTrimmedLength() {
		// Three spaces trim to nothing, so the required message is set rather than the length
		// message.
		EditText blank = field("   ");
		assertFalse(Validation.validateMandatoryField(blank, "too short", 8, "required", true));
		assertEquals("required", error(blank));

		// " secret1 " trims to "secret1", 7 characters, one under the minimum of 8, so the length
		// message is set; the length is measured after trimming.
		EditText shortPassword = field(" secret1 ");
		assertFalse(Validation.validateMandatoryField(shortPassword, "too short", 8, "required", true));
		assertEquals("too short", error(shortPassword));

		// Exactly 8 characters meets the minimum and leaves no error on the field.
		EditText password = field("secret12");
		assertTrue(Validation.validateMandatoryField(password, "too short", 8, "required", true));
		assertNull(error(password));

		// With the last flag false an empty field is accepted, so that flag is what makes the
		// field mandatory.
		assertTrue(Validation.validateMandatoryField(field(""), "too short", 8, "required", false));
	}

	@Test
	public void emailMustBeGivenAndWellFormedWhenRequired() {
		// A single space counts as blank when the email is required.
		EditText blank = field(" ");
		assertFalse(Validation.validateEmail(blank, "bad", true, "required"));
		assertEquals("required", error(blank));

		// Text with nothing after the @ gets the format message, not the required one.
		EditText bad = field("ann@");
		assertFalse(Validation.validateEmail(bad, "bad", true, "required"));
		assertEquals("bad", error(bad));

		assertTrue(Validation.validateEmail(field("ann@mail.test"), "bad", true, "required"));
		assertTrue(Validation.validateEmail(field(""), "bad", false, "required"));
	}

	@Test
	public void optionalNameTakesLettersAndSpacesOnly() {
		// The last argument is the required message; null is passed where the field is optional,
		// and empty input passes.
		assertTrue(Validation.validateName(field(""), "letters only", false, null));
		assertTrue(Validation.validateName(field("Mary Ann"), "letters only", false, null));

		// A digit breaks the letters-and-spaces rule, while the space in "Mary Ann" is allowed.
		EditText digits = field("Ann2");
		assertFalse(Validation.validateName(digits, "letters only", false, null));
		assertEquals("letters only", error(digits));

		EditText blank = field(" ");
		assertFalse(Validation.validateName(blank, "letters only", true, "required"));
		assertEquals("required", error(blank));
	}

	@Test
	public void optionalContactNumberMayBeLeftEmpty() {
		// This validator takes only one message, so an empty required number shows the format
		// message as its error.
		assertTrue(Validation.validateContactNo(field(""), "bad number", false));

		EditText blank = field("");
		assertFalse(Validation.validateContactNo(blank, "bad number", true));
		assertEquals("bad number", error(blank));
	}
}
