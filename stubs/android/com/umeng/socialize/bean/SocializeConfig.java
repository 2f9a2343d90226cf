// Stand-in for the Umeng social SDK's SocializeConfig (com.umeng.socialize): the SSO handler awaiting a request
// code's activity result. Here shares and logins finish without another app's screen, so none ever awaits one.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
