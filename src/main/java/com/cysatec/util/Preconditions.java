/*
 * Guards arguments by throwing IllegalArgumentException, with a message built by String.format,
 * when the condition is false.
 */
package com.cysatec.util;

class Preconditions {

	static void checkArgument(boolean expression, String errorMessageTemplate,
			Object... errorMessageArgs) {
		if (!expression) {
			throw new IllegalArgumentException(
					String.format(errorMessageTemplate, errorMessageArgs));
		}
	}
}
