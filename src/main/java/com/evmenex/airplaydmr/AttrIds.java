/*
 * Eight int constants, each named after its own hexadecimal value, running consecutively from
 * 0x7f010000 to 0x7f010007.
 */
package com.evmenex.airplaydmr;

public final class AttrIds {	
	public static final int attr_7f010000 = 0x7f010000;
    public static final int attr_7f010001 = 0x7f010001;
    public static final int attr_7f010002 = 0x7f010002;
    public static final int attr_7f010003 = 0x7f010003;
    public static final int attr_7f010004 = 0x7f010004;
	public static final int attr_7f010005 = 0x7f010005;
	public static final int attr_7f010006 = 0x7f010006;
	public static final int attr_7f010007 = 0x7f010007;
}
