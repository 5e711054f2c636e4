/*
 * Three consecutive int constants, 2131427328 to 2131427330, kept as compile-time values.
 */
package com.evmenex.airplaydmr;

public final class ResIdsType0B
{
    public static final int res_7f0b0000 = 2131427328;
    public static final int res_7f0b0001 = 2131427329;
    public static final int res_7f0b0002 = 2131427330;
}
