// Stand-in for the Umeng social SDK's platform enum (not served): the app uses it only as a type.
package com.umeng.socialize.bean;

/**
 * No constants here, while Umeng's enum lists platforms such as QQ.
 */
public enum SHARE_MEDIA {
}
