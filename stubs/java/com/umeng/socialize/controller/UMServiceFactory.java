// Stand-in for Umeng social (not served by any registry): the sign-in/share service is not rebuilt.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
