/*
 * Null checks that throw DefaultRuntimeException with code BXME30000.
 */
package bxm.dft.common.util;

import bxm.dft.app.DefaultRuntimeException;

/**
 * 필수 값 검증. 실패하면 BXME30000 DefaultRuntimeException을 던진다.
 *
 * @ClassName DefaultAssert
 */
public abstract class DefaultAssert {

	public static void notNull(Object object) {
		// Uses a generic message when the caller gives none.
		notNull(object, "[Assertion failed] - this argument is required; it must not be null");
	}

	public static void notNull(Object object, String message) {
		if (object == null) {
			// The message becomes the exception's only detail argument.
			throw new DefaultRuntimeException("BXME30000", message);
		}
	}
}
