package com.lannovia.exhibition.downapk;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lannovia.exhibition.R;

public class DownApkActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_down_apk);

        String url = getIntent().getStringExtra("url");

        InstallUtils.updateApk(this, url);
    }
}
