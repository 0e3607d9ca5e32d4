/*
 * Maps Chinese facility-type labels to short English or pinyin key strings. Lookups match exact
 * strings only, and several labels share one key, so the mapping cannot be reversed.
 */
package com.jalbemex.frm.utils;

import java.util.HashMap;

@SuppressWarnings({"serial"})
class PoiTypeMap extends HashMap {
    PoiTypeMap() {
        put("电梯", "elevator");
        put("自动扶梯", "escalator");
        put("卫生间", "toilet");
        // Two different restroom labels both map to "toilet".
        put("洗手间", "toilet");
        put("电话机", "phone");
        put("楼梯", "stairs");
        put("ATM", "atm");
        put("问讯处", "inquiry");
        put("收银台", "cash");
        // Men's and women's restrooms get their own keys rather than the general "toilet".
        put("男卫生间", "men");
        put("女卫生间", "women");
        put("行李提取柜台", "xinglitiqu");
        put("吸烟室", "xiyanshi");
        put("儿童乐园", "ertongleyuan");
        put("海关", "haiguan");
        put("邮局", "youju");
        put("安全检查", "anjian");
        put("医疗急救", "yiliaojijiu");
        put("母婴室", "muyingshi");
        put("休息区", "xiuxiqu");
        // Domestic and international departure security checks reuse the generic security key, as
        // do the mailbox and meeting-point labels further down.
        put("国内出发安全检查", "anjian");
        put("国际出发安全检查", "anjian");
        put("自动心脏除颤器", "xinzangchuchanqi");
        put("邮政信筒", "youju");
        put("会客点", "xiuxiqu");
        put("无障碍卫生间", "wuzhangai");
        put("残疾人专用卫生间", "wuzhangai");
        put("出入口", "gate");
    }
}
