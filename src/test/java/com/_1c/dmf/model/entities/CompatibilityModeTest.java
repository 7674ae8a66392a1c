/*
 * Checks two expected behaviours of CompatibilityMode: checkCompatibility compares modes in one
 * direction only and refuses NOT_USED_OLD as the receiver, while fromValue maps a numeric value to
 * its mode or throws ModelException.
 */
package com._1c.dmf.model.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.model.ModelException;

import org.junit.jupiter.api.Test;

class CompatibilityModeTest {

	@Test
	void checksCompatibilityByValue() {
		assertTrue(CompatibilityMode.VERSION_8_3_9.checkCompatibility(CompatibilityMode.VERSION_8_3_10));
		assertFalse(CompatibilityMode.VERSION_8_3_10.checkCompatibility(CompatibilityMode.VERSION_8_3_9));
		assertTrue(CompatibilityMode.VERSION_8_2_16.checkCompatibility(CompatibilityMode.VERSION_8_3_1));
		// Passing NOT_USED_OLD as the argument just yields false; only as the receiver does it
		// throw, as the next assertion shows.
		assertFalse(CompatibilityMode.VERSION_8_1.checkCompatibility(CompatibilityMode.NOT_USED_OLD));

		IllegalStateException notUsed = assertThrows(IllegalStateException.class,
				() -> CompatibilityMode.NOT_USED_OLD.checkCompatibility(CompatibilityMode.VERSION_8_3_10));
		assertEquals("Compatibility mode NOT_USED_OLD must not be used", notUsed.getMessage());
	}

	@Test
	void findsModeByValue() {
		assertEquals(CompatibilityMode.VERSION_8_2_16, CompatibilityMode.fromValue(80216));
		assertEquals(CompatibilityMode.VERSION_8_3_10, CompatibilityMode.fromValue(80310));

		// No mode has the value 80214, so fromValue throws; the test checks only that the message
		// contains the value, not its wording.
		ModelException unknown = assertThrows(ModelException.class,
				() -> CompatibilityMode.fromValue(80214));
		assertTrue(unknown.getMessage().contains("80214"), unknown.getMessage());
	}
}
