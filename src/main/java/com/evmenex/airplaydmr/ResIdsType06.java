/*
 * Holds a block of named int constants with no behavior or instances.
 */
package com.evmenex.airplaydmr;

/**
 * Forty-seven constants run from 2131099648 to 2131099694. Because they are static final ints with
 * constant initializers, the compiler copies their values into each class that reads them, so a
 * changed value takes effect only where those callers are recompiled. They can also serve as
 * switch case labels.
 */
public final class ResIdsType06
{
    /**
     * First value; each later constant adds one, so no two names share a value.
     */
    public static final int res_7f060000 = 2131099648;
    public static final int res_7f060001 = 2131099649;
    public static final int res_7f060002 = 2131099650;
    public static final int res_7f060003 = 2131099651;
    public static final int res_7f060004 = 2131099652;
    public static final int res_7f060005 = 2131099653;
    public static final int res_7f060006 = 2131099654;
    public static final int res_7f060007 = 2131099655;
    public static final int res_7f060008 = 2131099656;
    public static final int res_7f060009 = 2131099657;
    public static final int res_7f06000a = 2131099658;
    public static final int res_7f06000b = 2131099659;
    public static final int res_7f06000c = 2131099660;
    public static final int res_7f06000d = 2131099661;
    public static final int res_7f06000e = 2131099662;
    public static final int res_7f06000f = 2131099663;
    public static final int res_7f060010 = 2131099664;
    public static final int res_7f060011 = 2131099665;
    public static final int res_7f060012 = 2131099666;
    public static final int res_7f060013 = 2131099667;
    public static final int res_7f060014 = 2131099668;
    public static final int res_7f060015 = 2131099669;
    public static final int res_7f060016 = 2131099670;
    public static final int res_7f060017 = 2131099671;
    public static final int res_7f060018 = 2131099672;
    public static final int res_7f060019 = 2131099673;
    public static final int res_7f06001a = 2131099674;
    public static final int res_7f06001b = 2131099675;
    public static final int res_7f06001c = 2131099676;
    public static final int res_7f06001d = 2131099677;
    public static final int res_7f06001e = 2131099678;
    public static final int res_7f06001f = 2131099679;
    public static final int res_7f060020 = 2131099680;
    public static final int res_7f060021 = 2131099681;
    public static final int res_7f060022 = 2131099682;
    public static final int res_7f060023 = 2131099683;
    public static final int res_7f060024 = 2131099684;
    public static final int res_7f060025 = 2131099685;
    public static final int res_7f060026 = 2131099686;
    public static final int res_7f060027 = 2131099687;
    public static final int res_7f060028 = 2131099688;
    public static final int res_7f060029 = 2131099689;
    public static final int res_7f06002a = 2131099690;
    public static final int res_7f06002b = 2131099691;
    public static final int res_7f06002c = 2131099692;
    public static final int res_7f06002d = 2131099693;
    /**
     * Last value, 46 above res_7f060000.
     */
    public static final int res_7f06002e = 2131099694;
}
