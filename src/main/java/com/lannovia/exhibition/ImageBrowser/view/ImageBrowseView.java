/*
 * Declares what an image-browsing screen must provide: accept a URL list and start position,
 * report the position, and expose its intent and context.
 */
package com.lannovia.exhibition.ImageBrowser.view;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface ImageBrowseView {

    // 设置数据和位置
    void setImageBrowse(List<String> list,int position);

    // 返回位置
    int getPosition();

    Intent getDataIntent();

    Context getMyContext();
}
