// Plain stand-in for ShareSDK (cn.sharesdk, not served here): the Wechat platform (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "微信用户");
    }
}
