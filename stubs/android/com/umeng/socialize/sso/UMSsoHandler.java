// Stand-in for the Umeng social SDK's UMSsoHandler (com.umeng.socialize): a platform's single sign-on, finished by
// the activity result of the platform app's screen.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
