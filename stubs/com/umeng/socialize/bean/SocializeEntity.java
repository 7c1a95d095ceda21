// Stand-in for the Umeng social SDK's SocializeEntity (not served): the app uses it only as a type.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
