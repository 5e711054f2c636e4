/*
 * A final class with no members.
 */
package com.evmenex.droidsender.constants;

public final class ConstantsHolder {
}
