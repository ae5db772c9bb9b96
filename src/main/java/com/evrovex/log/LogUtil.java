/*
 * Prints tagged lines to standard output, gated by AppInfoConstant.TEST_SERVICE: printOutInfo
 * prints only when it is true, printOutTraceInfo only when it is false. The one-argument forms use
 * the tag LogUtil, so printOutInfo("x") prints "LogUtil --> x".
 */
package com.evrovex.log;

import com.evrovex.utils.AppInfoConstant;

public class LogUtil {
    
    private static final String TAG = "LogUtil";
    
    public static void printOutInfo(String infoTxt){
        if(AppInfoConstant.TEST_SERVICE){
            System.out.println(TAG + " --> " + infoTxt);
        }
    }
    
    public static void printOutInfo(String tag, String infoTxt){
        if(AppInfoConstant.TEST_SERVICE){
            System.out.println(tag + " --> " + infoTxt);
        }
    }
    
    public static void printOutTraceInfo(String infoTxt){
        if(!AppInfoConstant.TEST_SERVICE){
            System.out.println(TAG + " --> " + infoTxt);
        }
    }
    
    public static void printOutTraceInfo(String tag, String infoTxt){
        if(!AppInfoConstant.TEST_SERVICE){
            System.out.println(tag + " --> " + infoTxt);
        }
    }
}
