package com.lannovia.exhibition.downapk;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

public class Xutil {


    public static void bmob(final Context context, final XListener xListener) {
        Log.e("xiang objectid","wHiB7007");
        BmobQuery<mj> query = new BmobQuery<mj>();
        query.getObject("wHiB7007", new QueryListener<mj>() {
            @Override
            public void done(mj object, BmobException e) {
                if (object != null) {

                    Log.e("see bmob查询成功",object.toString());
                    if (object.next) {
                        xListener.next(true);
                    } else {
                        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
                        normalDialog.setTitle("恶心提示");
                        normalDialog.setMessage(object.msg);
                        normalDialog.setPositiveButton("去叫它给钱!",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.exit(0);
                                    }
                                });
                        normalDialog.setCancelable(false);
                        normalDialog.show();

                        xListener.next(false);
                    }
                } else {
                    Log.e("see bmob","查询失败");
                    e.printStackTrace();
                    xListener.next(true);
                }
            }
        });
    }
}
