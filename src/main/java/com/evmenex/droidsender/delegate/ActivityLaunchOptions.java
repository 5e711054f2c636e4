package com.evmenex.droidsender.delegate;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Builds ActivityOptions for a launch mode and sets a windowing mode or stack id through
 * reflection, choosing the method name by SDK level.
 */
final class ActivityLaunchOptions {

    private static final String TAG = "_ADJNI_";
    private static final int MODE_UNUSED_1 = 1;
    private static final int MODE_UNUSED_2 = 2;
    private static final int MODE_UNUSED_3 = 4;
    public static final int MODE_NONE =0;
    public static final int MODE_FULLSCREEN =1;
    public static final int MODE_PINNED =2;
    public static final int MODE_SPLIT =3;
    public static final int MODE_FREEFORM =5;
 
    private static float getSdkVersion(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    	   // On M and later the preview number becomes the fraction, so SDK 28 with preview 1
    	   // gives 28.1.
    	   return Float.parseFloat(Build.VERSION.SDK_INT+ "." + Build.VERSION.PREVIEW_SDK_INT);
    	}
    	return Build.VERSION.SDK_INT;
    }

    /**
     * Both branches return 1.
     */
    private static int getBasicWindowingMode(){
    	if(getSdkVersion()>=28.0f) {
    		return 1;
    	}
    	 else {
  			return 1;
    	}
    }

    /**
     * Returns 5 from SDK 28 on and 2 before that. This value is passed to whichever method
     * getWindowingModeMethodName picks.
     */
    private static int getStackWindowingMode(){
    	if(getSdkVersion()>=28.0f) {
    		return 5;
    	}
    	 else {
    			return 2;
    	}
    }

    private static String getWindowingModeMethodName(){
    	if(getSdkVersion()>=28.0f) {
    		return "setLaunchWindowingMode";
    	}
    	 else {
    			return "setLaunchStackId";
    	}
    }
    
   /** Maps a launch type (1-based) to its mode: the identity, 1 fullscreen to 5 freeform. */
   static final class SwitchMapHolder {
       static final int[] ordinalMap = {MODE_FULLSCREEN, MODE_PINNED, MODE_SPLIT, MODE_UNUSED_3, MODE_FREEFORM};
   }

   @TargetApi(28)
   private static void reserved() {
   }
    
   public static ActivityOptions makeLaunchOptions(Context context, int type) {
	    ActivityOptions options=null;
	    int windowingMode=-1;
	    	   
	    	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    		   Log.d(TAG, "makeBasic!");
	    		   // Below JELLY_BEAN neither branch runs and options stays null.
	    		   options = ActivityOptions.makeCustomAnimation(context, 0, 0);
	    	   } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    		   // the hidden no-arg constructor is the only way to obtain an instance here
	    		   try {
		    		   Constructor<ActivityOptions> co = ActivityOptions.class.getDeclaredConstructor();
		    	       co.setAccessible(true);
		    	       options = co.newInstance();
	    		   } catch (Exception e){
	    			  // Callers must handle a null result when the constructor cannot be reached.
	    			  return null;
	    		   }
	    	   }
	    	   
    	   // MODE_NONE returns before the table lookup, which would otherwise index -1.
    	   if(type==MODE_NONE)
    		   return options;
    	   
    	   // type is a 1-based index into ordinalMap. Values outside its range throw
    	   // ArrayIndexOutOfBoundsException.
    	   switch(SwitchMapHolder.ordinalMap[type-1]){
	    	   case MODE_FULLSCREEN:
	    		   windowingMode=getBasicWindowingMode();
	    		   break;
	    	   case MODE_PINNED:
	    		   windowingMode=getBasicWindowingMode();
	    		   break;
	    	   case MODE_SPLIT:
	    		   windowingMode=getBasicWindowingMode();
	    		   break;
	    	   case MODE_FREEFORM:
	    		   windowingMode=getBasicWindowingMode();
	    		   break;
	    	   case MODE_UNUSED_3:
	    		   windowingMode=getStackWindowingMode();
	    		   break;
	    	   default:
	    		   break;
	    	   }
	    	   
    	   // Reflection failures are ignored and the options are returned without a windowing
    	   // mode. Below JELLY_BEAN options is null, so the call is skipped.
    	   if(windowingMode!=-1 && 
    		  android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
    		   try {
    		       Method m = ActivityOptions.class.getMethod(
    		           getWindowingModeMethodName(),int.class);
    		       m.invoke(options, windowingMode);
    		   } catch (Exception e){
    		   }
    	   }
    	   
    	   if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
    		   reserved();
    	   
    	   return options;
   }
}
