/*
 * Declares an enum type with no constants, so it has no values.
 */
package com.velvoza.core.enums;

public enum MessageTypeEnum {
	;
}
