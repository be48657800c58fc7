/*
 * Accepts a tag and message and discards both, so log calls produce no output.
 */
package com.evnorio.freewificonnect.ninegame.util;

public class Logger {

    public static void log(String TAG,String msg){
    }
}
