package com.lannovia.exhibition.downapk;

public interface XListener {
    void next(boolean b);
}
