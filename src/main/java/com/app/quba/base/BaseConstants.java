/*
 * Holds app-wide constants (storage paths, agreement page addresses, novel category labels) and
 * the url helper that lets a system property point code addresses at another server.
 */
package com.app.quba.base;

import android.os.Environment;

/**
 * @description 基础服务相关常量类
 */
public class BaseConstants {

    public static boolean isDebugMode;

    /**
     * 内部 SD 卡的完整路径
     */
    public static String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    /**
     * 应用数据目录
     */
    public static String appDataDir = "/data/data/com.app.qucaicai";

    /**
     * 用户许可协议地址
     */
    public static String userAgreementUrl = url("https://portal.example//public/user_aggree.html");

    /**
     * 用户服务协议地址
     */
    public static String userRuleUrl = url("https://portal.example/public/user_rule.html");

    /**
     * 小说分类
     */
    public static String[] novelCategories = {"奇幻玄幻", "都市言情", "武侠仙侠", "古代言情", "都市娱乐",
                        "历史军事", "幻想时空", "科幻游戏", "纯爱同人", "纯爱", "悬疑灵异",
                        "短篇美文", "评论文集","ABO爱情",};

    /**
     * 服务器地址设置：系统属性 quba.server（如 http://127.0.0.1:8765）设置时，用它替换代码地址的
     * scheme、host 和端口，路径不变；未设置时原样返回代码中的地址。
     */
    public static String url(String codeUrl) {
        // Static fields here and in AdConfigManager call url during class initialization, so
        // quba.server must be set before either class is first used.
        String server = System.getProperty("quba.server");
        if (server == null || server.isEmpty()) {
            return codeUrl;
        }
        // Everything from the first slash after the scheme separator is kept as the path and
        // appended to the server, minus one trailing slash. An address with only a host yields
        // just the server, and a doubled slash inside the path is kept as it is.
        int hostStart = codeUrl.indexOf("://") + 3;
        int pathStart = codeUrl.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : codeUrl.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }

}
