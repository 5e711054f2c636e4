package com.evmenex.droidsender.delegate;

public final class TransferConstants
{
    /**
     * Each name carries the decimal value of its hex code, e.g. 0xE1 is 225.
     */
    public static final int 
            CODE_225 = 0xE1,   
            CODE_226 = 0xE2,   
            CODE_227 = 0xE3,   
            CODE_240 = 0xF0;
    
    public Object source;
    public Object payload;
    public String label;
    public int flags;
    public int index;
    public int offset;
    public int limit;
    public int count;
    public int startPosition;
    public int endPosition;
}
