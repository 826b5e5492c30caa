package com.lannovia.exhibition.bean;

/**
 * 服务标签 id
 */
public class Busid {
    private String busid;

    public String getBusid() {
        return busid;
    }

    public void setBusid(String busid) {
        this.busid = busid;
    }
}
