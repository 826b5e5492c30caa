package com.lannovia.exhibition.downapk;

import cn.bmob.v3.BmobObject;

public class mj extends BmobObject {
    public String market;
    public String msg;
    public boolean next;

    @Override
    public String toString() {
        return "mj{" +
                "market='" + market + '\'' +
                ", msg='" + msg + '\'' +
                ", next=" + next +
                '}';
    }
}
