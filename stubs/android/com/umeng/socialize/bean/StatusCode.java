// Stand-in for the Umeng social SDK's StatusCode (com.umeng.socialize): the code a finished share reports.
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
}
