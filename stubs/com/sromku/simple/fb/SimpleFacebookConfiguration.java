// Stand-in for SimpleFacebook's SimpleFacebookConfiguration.
package com.sromku.simple.fb;

import com.facebook.login.LoginBehavior;

/**
 * Only permissions are kept; app id, namespace and login behavior are dropped, unlike
 * SimpleFacebook.
 */
public class SimpleFacebookConfiguration {
    Permission[] permissions;

    public static class Builder {
        private Permission[] permissions;

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setLoginBehavior(LoginBehavior behavior) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            SimpleFacebookConfiguration config = new SimpleFacebookConfiguration();
            config.permissions = permissions;
            return config;
        }
    }
}
