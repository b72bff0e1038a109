// Stand-in for Umeng social (not served by any registry): a service with no single-sign-on handlers.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

    public Config getConfig() {
        return new Config();
    }

    public static class Config {

        /** No sign-in service is rebuilt, so there is never a handler. */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
