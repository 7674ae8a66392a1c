package com._1c.dmf.model.entities;

import com._1c.dmf.model.ModelException;
import com.google.common.base.Preconditions;

/**
 * Режим совместимости.
 */
public enum CompatibilityMode {
	/**
	 * Ordering relies on value, not declaration order. From VERSION_8_2_16 on, the value joins the
	 * name's digits, so VERSION_8_3_10 is 80310 and sorts after VERSION_8_3_9 (80309).
	 */
	NOT_USED_OLD(0), VERSION_8_1(1), VERSION_8_2_13(2), VERSION_8_2_16(80216), VERSION_8_3_1(
			80301), VERSION_8_3_2(80302), VERSION_8_3_3(80303), VERSION_8_3_4(
			80304), VERSION_8_3_5(80305), VERSION_8_3_6(80306), VERSION_8_3_7(
			80307), VERSION_8_3_8(80308), VERSION_8_3_9(80309), VERSION_8_3_10(
			80310), VERSION_8_3_11(80311), VERSION_8_3_12(80312), VERSION_8_3_13(
			80313), VERSION_8_3_14(80314), VERSION_8_3_15(80315), VERSION_8_3_16(
			80316), VERSION_8_3_17(80317), VERSION_8_3_18(80318), VERSION_8_3_19(
			80319), VERSION_8_3_20(80320), VERSION_8_3_21(80321), VERSION_8_3_22(
			80322), VERSION_8_3_23(80323), VERSION_8_3_24(80324), VERSION_8_3_25(
			80325),
			VERSION_8_3_26(80326),
			VERSION_8_3_27(80327),
			VERSION_8_5_1(80501),
			VERSION_8_5_2(80502);

	private int value;

	private CompatibilityMode(int value) {
		this.value = value;
	}

	/**
	 * Проверяет совместимость этого режима с переданным.
	 * 
	 * @param currentVersion
	 *            проверяемая версия
	 * 
	 * @return {@literal true}, если этот режим меньше или равен
	 *         проверяемому. {@literal false} в противном случае.
	 * 
	 * @throws IllegalStateException
	 *             если этот режим установлен, как
	 *             {@link #NOT_USED_OLD}.
	 */
	public boolean checkCompatibility(CompatibilityMode currentVersion) {
		// Only NOT_USED_OLD as the receiver throws. Passed as the argument, its value 0 makes
		// every other mode return false.
		Preconditions.checkState(!this.equals(NOT_USED_OLD),
				"Compatibility mode %s must not be used", this);
		// For example, VERSION_8_3_10.checkCompatibility(VERSION_8_3_12) is 80310 <= 80312, which
		// is true.
		return this.value <= currentVersion.value;
	}

	/**
	 * Linear scan over all modes. An unknown value throws ModelException and never returns null.
	 */
	public static CompatibilityMode fromValue(int value) {
		for (CompatibilityMode mode : CompatibilityMode.values()) {
			if (mode.value == value) {
				return mode;
			}
		}
		throw new ModelException(IMessagesList.Messages.unknown_value(value));
	}
}
