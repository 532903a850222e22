/*
 * Turns a numeric route error from the navigation SDK into a Chinese message for the user, with
 * one case per known code and a general text for all the rest.
 */
package com.selvolio.xunbao.util;

/**
 * Messages for the route calculation error codes of the navigation SDK.
 */
public class NaviErrorUtils {

    public static String getErrorMessage(int code) {
        switch (code) {
            case 2:
                return "网络失败，请检查网络";
            case 3:
                return "起点错误";
            case 4:
                return "协议解析错误";
            case 6:
                return "终点错误";
            case 10:
                return "没有找到通向起点的道路";
            case 11:
                return "没有找到通向终点的道路";
            case 12:
                return "没有找到通向途经点的道路";
            case 13:
                return "用户key非法或过期";
            case 20:
                return "起点到终点的距离太长";
            // Any code not listed above gets this general route failure text.
            default:
                return "路径计算失败";
        }
    }
}
