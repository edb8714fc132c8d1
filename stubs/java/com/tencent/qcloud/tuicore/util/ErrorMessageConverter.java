// Replaces the chat UI kit's error message converter: a readable text for an IM error code.
package com.tencent.qcloud.tuicore.util;

public class ErrorMessageConverter {
    public static String convertIMError(int code, String message) {
        switch (code) {
            case 6014: return "Not logged in";
            case 6017: return "Invalid parameters";
            case 6206: return "User signature expired";
            case 6208: return "Logged in on another device";
            case 10007: return "No permission for this operation";
            case 10010: return "The group does not exist";
            case 10017: return "You are muted in this group";
            case 20007: return "The receiver has blocked you";
            default:
                return message == null || message.isEmpty() ? "Error " + code : message;
        }
    }
}
