/*
 * Points the GCM broadcast receiver at this package's GCMIntentService class, so incoming messages
 * are handled there.
 */
package com.syrodor.syrodor.google.gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {  
    @Override  
    protected String getGCMIntentServiceClassName(Context context) {  
        return "com.syrodor.syrodor.google.gcm.GCMIntentService";  
    }  
}
