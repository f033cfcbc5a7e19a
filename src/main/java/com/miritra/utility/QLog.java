/*
 * Wraps Log.d behind the static show switch, which is on by default. open and close toggle it, and
 * the one-argument d uses a fixed tag.
 */
package com.miritra.utility;

import android.util.Log;

/**
 *日志输出类，添加开关
 */
public class QLog {
    public static boolean show=true;
    private static String TAG="wxq";
    public static void open(){
        show=true;
    }
    public static void close(){
        show=false;
    }

    public static void d(String tag,String val){
        if(show){
            Log.d(tag,val);
        }
    }
    public static void d(String val){
        d(TAG,val);
    }
}
