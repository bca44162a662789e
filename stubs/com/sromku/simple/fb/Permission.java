// Stand-in for SimpleFacebook's Permission.
package com.sromku.simple.fb;

public enum Permission {
    PUBLISH_ACTION, EMAIL, READ_CUSTOM_FRIENDLISTS
}
