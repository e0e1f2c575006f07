/*
 * Stand-in for Google's GCM (play-services-gcm is not served): the token scope name.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
