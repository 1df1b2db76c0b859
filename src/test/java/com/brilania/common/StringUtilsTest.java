/*
 * Pins down the StringUtils checks used by the personal-info and vehicle-info forms, each with
 * accepted and rejected samples, null and the empty string included.
 */
package com.brilania.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the personal-info and vehicle-info checks rest on. Plain JUnit: nothing here touches Android. */
public class StringUtilsTest {

	@Test
	public void identityCardIs15DigitsOr17DigitsAndACheckCharacter() {
		// Accepted forms: 15 digits, 18 digits, or 17 digits followed by an uppercase X.
		for (String ok : new String[] { "110105491231002", "110105194912310021", "11010519491231002X" }) {
			assertTrue(ok, StringUtils.validateIdentityCard(ok));
		}
		for (String bad : new String[] { null, "", "11010549123100", "1101051949123100", "1101054912310021X",
				"11010519491231002A", "11010519491231002x", "X10105194912310021", "1101051949123100211", "11010519491231 021" }) {
			assertFalse(bad, StringUtils.validateIdentityCard(bad));
		}
	}

	@Test
	public void mobileIs11DigitsStartingWith1() {
		for (String ok : new String[] { "13800138000", "19912345678" }) {
			assertTrue(ok, StringUtils.isValidatePhone(ok));
		}
		// Rejected: a leading 2, 10 or 12 digits, a letter and a +86 prefix.
		for (String bad : new String[] { null, "", "23800138000", "1380013800", "138001380001", "1380013800a", "+8613800138000" }) {
			assertFalse(bad, StringUtils.isValidatePhone(bad));
		}
	}

	@Test
	public void emailNeedsANameAnAtAndADottedDomain() {
		for (String ok : new String[] { "wang@example.com", "a.b+c_d@mail.example.com.cn" }) {
			assertTrue(ok, StringUtils.isValidateEmail(ok));
		}
		// Rejected: a missing domain, name or @, a domain without a dot, a doubled @ and a space
		// in the name.
		for (String bad : new String[] { null, "", "wang@", "@example.com", "wang.example.com", "wang@example", "wang@@example.com",
				"wang li@example.com" }) {
			assertFalse(bad, StringUtils.isValidateEmail(bad));
		}
	}

	@Test
	public void plateIsAProvinceALetterAndFiveLettersOrDigits() {
		for (String ok : new String[] { "浙A12345", "京AB123C", "粤Z0000D" }) {
			assertTrue(ok, StringUtils.isCarnumberNO(ok));
		}
		// Rejected: no province, a digit where the letter belongs, four or six trailing
		// characters, a lowercase letter, an extra leading character and a hyphen.
		for (String bad : new String[] { null, "", "A12345", "浙112345", "浙A1234", "浙A123456", "浙a12345", "X浙A1234", "浙A1234-" }) {
			assertFalse(bad, StringUtils.isCarnumberNO(bad));
		}
	}

	@Test
	public void vinIs17CharactersWithoutIOQ() {
		for (String ok : new String[] { "LSVAU2180N2183294", "1HGCM82633A004352" }) {
			assertTrue(ok, StringUtils.isVIN(ok));
		}
		for (String bad : new String[] { null, "", "LSVAU2180N218329", "LSVAU2180N21832945", "LSVAU2180N218329I", "LSVAU2180N218329O",
				"LSVAU2180N218329Q", "lsvau2180n2183294" }) {
			assertFalse(bad, StringUtils.isVIN(bad));
		}
	}

	@Test
	public void nullLikeStringsReadAsEmpty() {
		// null, the literal "null" and "" all read as empty, and isNullString matches neither
		// "nullable" nor a single space, so it neither matches substrings nor trims.
		assertEquals("", StringUtils.isNull2String(null));
		assertEquals("", StringUtils.isNull2String("null"));
		assertEquals("", StringUtils.isNull2String(""));
		assertEquals("路怒", StringUtils.isNull2String("路怒"));
		assertTrue(StringUtils.isNullString(null));
		assertTrue(StringUtils.isNullString(""));
		assertTrue(StringUtils.isNullString("null"));
		assertFalse(StringUtils.isNullString("nullable"));
		assertFalse(StringUtils.isNullString(" "));
	}
}
