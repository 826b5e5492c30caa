/*
 * Data holder for a map of keyed MyCaseBean entries, with a plain getter and setter for it.
 */
package com.lannovia.exhibition.bean;

import java.util.Map;

//最新案例
public class NewCaseBean {
    //map集合 值为MyCaseBean
    private Map<String,MyCaseBean> adlis;

    public Map<String, MyCaseBean> getAdlis() {
        return adlis;
    }

    public void setAdlis(Map<String, MyCaseBean> adlis) {
        this.adlis = adlis;
    }
}
