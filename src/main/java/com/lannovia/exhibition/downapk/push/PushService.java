package com.lannovia.exhibition.downapk.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
