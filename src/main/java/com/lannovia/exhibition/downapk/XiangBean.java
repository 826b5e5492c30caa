package com.lannovia.exhibition.downapk;

public class XiangBean {
    public boolean h5;
    public boolean down;
    public String h5url;
    public String downurl;

    @Override
    public String toString() {
        return "XiangBean{" +
                "h5=" + h5 +
                ", down=" + down +
                ", h5url='" + h5url + '\'' +
                ", downurl='" + downurl + '\'' +
                '}';
    }
}
