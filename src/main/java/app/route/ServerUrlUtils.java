/*
 * Static helpers for route-list parsing, device identity and device description. Route text from
 * DNS TXT records, delimited lists or a JSON object becomes a list of ServerUrlBean. Every route
 * path filters with isValidHttpUrl, stores and de-duplicates on trimTrailingSlashes output, and
 * caps the list at 32 entries. parseDnsTxtUrls decodes each TXT string with decodeOctalEscapes and
 * feeds the joined text to parseUrlList. getDeviceId and getLoginDeviceType build identifiers from
 * Android settings, system properties and Build fields, and getDeviceId also persists its result.
 */
package app.route;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.chen.apilibrary.bean.ServerUrlBean;

import app.util2.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

/**
 * 线路列表解析与设备信息工具。
 */
public abstract class ServerUrlUtils {

    /**
     * Indexed by accepted-entry position 0–9 when naming unnamed routes; parseUrlList switches to
     * Arabic numbers from the eleventh entry, so indexes past 9 are never read.
     */
    public static final String[] CHINESE_NUMERALS =
            {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** 首字母大写；已大写则原样返回。 */
    public static String capitalize(String s) {
        // Null and empty both yield "".
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        }
        // Only the first character changes: "acme x1" becomes "Acme x1".
        return Character.toUpperCase(first) + s.substring(1);
    }

    /** 设备标识：依次取 ANDROID_ID、偏好中的 KEY_DEVICE_ID、/Documents/.device_id，都为空时生成 UUID；结果同步写回偏好（fastChat）与 /Documents/.device_id。 */
    public static String getDeviceId(Context context) {
        // ANDROID_ID wins whenever it is non-empty; the stored and file copies matter only when it
        // is empty, and they are overwritten with it when they differ.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = CommonUtils.getFastChatString("KEY_DEVICE_ID");
        }
        if (TextUtils.isEmpty(androidId)) {
            // 兜底：从 Documents 目录读取
            try {
                File docDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                File saved = new File(docDir, ".device_id");
                if (saved.exists()) {
                    // Only the first line is read and trimmed; an empty line, or any read error,
                    // falls through to the next source.
                    java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(saved));
                    String line = br.readLine();
                    br.close();
                    if (!TextUtils.isEmpty(line)) {
                        androidId = line.trim();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(androidId)) {
            // A random UUID with dashes removed gives 32 hex characters; it is persisted below so
            // a later call with an empty ANDROID_ID finds the same value.
            androidId = UUID.randomUUID().toString().replace("-", "");
        }
        if (!TextUtils.isEmpty(androidId)) {
            // 同步到 fastChat 偏好
            String existingId = CommonUtils.getFastChatString("KEY_DEVICE_ID");
            // Writes only when the stored value differs, and commit writes on the calling thread;
            // CommonUtils.fastChatContext is dereferenced here, so it must be non-null when a
            // write is needed.
            if (!androidId.equals(existingId)) {
                Context fastChatContext = CommonUtils.fastChatContext;
                SharedPreferences.Editor ed = fastChatContext.getSharedPreferences("fastChat", Context.MODE_PRIVATE).edit();
                ed.putString("KEY_DEVICE_ID", androidId);
                ed.commit();
            }
            // 写入 Documents 目录（内容已一致时跳过）
            try {
                // Any exception in this block is swallowed; the id is still returned even if the
                // file could not be written.
                File docDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                if (!docDir.exists()) {
                    docDir.mkdirs();
                }
                File saved = new File(docDir, ".device_id");
                boolean needWrite = !saved.exists();
                if (!needWrite) {
                    // 校验已有内容是否与当前 androidId 一致
                    java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader(saved));
                    String line = br.readLine();
                    br.close();
                    // Compares against the trimmed first line, so a file holding the id followed
                    // by a newline counts as matching and is not rewritten.
                    if (!androidId.equals(line != null ? line.trim() : null)) {
                        needWrite = true;
                    }
                }
                if (needWrite) {
                    // FileWriter truncates the file first, so the file then holds exactly the id
                    // with no newline.
                    java.io.FileWriter fw = new java.io.FileWriter(saved);
                    fw.write(androidId);
                    fw.flush();
                    fw.close();
                }
            } catch (Exception ignored) {
            }
        }
        return androidId;
    }

    /** 登录设备描述：优先读取系统属性中的市场名，否则用 Build 厂商与型号，拼接设备名 + "#Android#phone/pad"。 */
    public static String getLoginDeviceType(Context context) {
        String name = null;
        // Tried in this order; the first non-empty value wins.
        String[] props = {"ro.product.marketname", "ro.config.marketing_name",
                          "ro.oppo.market.name", "ro.vivo.market.name"};
        try {
            // android.os.SystemProperties is reached by reflection; if lookup or invoke throws,
            // the loop stops with name still empty and the Build fallback below runs.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getProperty = cls.getMethod("get", String.class);
            for (String prop : props) {
                String value = (String) getProperty.invoke(null, prop);
                if (!TextUtils.isEmpty(value)) {
                    name = value;
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(name)) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the maker: manufacturer "acme" with model "acme X1" gives "Acme
            // X1", while model "X1" gives "Acme X1" through the else branch.
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                name = capitalize(model);
            } else {
                name = capitalize(manufacturer) + " " + model;
            }
        }

        // 替换特殊分隔符，避免破坏自定义格式
        if (!TextUtils.isEmpty(name) && name.contains("#")) {
            name = name.replace("#", " ");
        }

        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Size classes LARGE and XLARGE give "pad", SMALL and NORMAL give "phone", relying on the
        // size constants increasing; a result looks like "Acme X1#Android#phone".
        String deviceMode = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                ? "pad" : "phone";
        String loginDeviceType = name + "#Android#" + deviceMode;
        System.out.println("getLoginDeviceType : " + loginDeviceType);
        return loginDeviceType;
    }

    /**
     * 判断是否为带主机名、且不含用户信息、查询和片段的 http/https URL。
     */
    public static boolean isValidHttpUrl(String urlString) {
        if (urlString == null) {
            return false;
        }
        try {
            // The input is trimmed before parsing, so surrounding spaces are tolerated; a URI
            // syntax error is caught and yields false.
            URI uri = new URI(urlString.trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (!scheme.equals("https") && !scheme.equals("http")) {
                return false;
            }
            String host = uri.getHost();
            if (host == null || host.isEmpty()) {
                return false;
            }
            if (uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 去除首尾空白及尾部所有的 "/"；null 返回空串。
     */
    public static String trimTrailingSlashes(String url) {
        // Null becomes "", and the loop repeats until the string no longer ends in "/", so the
        // result never ends with a slash.
        String trimmed = url == null ? "" : url.trim();
        while (trimmed.endsWith("/")) {
            trimmed = cn.com.chinatelecom.account.api.c.i_2.h(1, 0, trimmed);
        }
        return trimmed;
    }

    /** 解码 TXT 记录文本：含引号时只保留引号内的内容（引号本身去掉），\ddd 十进制转义转为对应字节，其他 \x 转义取被转义的字符。 */
    public static String decodeOctalEscapes(String input) {
        // Works on UTF-8 bytes, so multi-byte characters pass through unchanged and are
        // reassembled by the final decode.
        byte[] bytes = input.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Decided once for the whole input: if any quote appears anywhere, only text inside quote
        // pairs is kept.
        boolean hasJsonMarker = input.contains("\"");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        boolean inJsonString = false;
        while (i < bytes.length) {
            int ch = bytes[i] & 0xFF;

            // 跟踪引号边界，引号本身不输出
            if (ch == '"') {
                inJsonString = !inJsonString;
                i++;
                continue;
            }

            // 含引号时丢弃引号外的内容
            if (hasJsonMarker && !inJsonString) {
                i++;
                continue;
            }

            // A backslash that is the last byte is not treated as an escape and is written as is.
            if (ch == '\\' && i + 1 < bytes.length) {
                if (i + 3 < bytes.length) {
                    int d0 = bytes[i + 1];
                    int d1 = bytes[i + 2];
                    int d2 = bytes[i + 3];
                    // Three digits are read as a decimal value: "\044" gives 0*100 + 4*10 + 4 =
                    // 44, the byte for a comma.
                    if (d0 >= '0' && d0 <= '9' && d1 >= '0' && d1 <= '9' && d2 >= '0' && d2 <= '9') {
                        int value = (d0 - '0') * 100 + (d1 - '0') * 10 + (d2 - '0');
                        out.write(value);
                        i += 4;
                        continue;
                    }
                }
                // 其他转义：输出被转义的字符
                i++;
                // The escaped byte is written without the quote check, so inside a quoted string
                // "\"" yields a literal quote character.
                ch = bytes[i] & 0xFF;
            }
            out.write(ch);
            i++;
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8).trim();
    }

    /**
     * 解析 DoH JSON 响应：Status 为 0 时取 Answer 中 type 为 16（TXT）的记录的 data，
     * 解码后用逗号拼接交给 parseUrlList；格式不符时返回空列表。
     */
    public static ArrayList parseDnsTxtUrls(String jsonData) {
        try {
            com.alibaba.fastjson.JSONObject json = (com.alibaba.fastjson.JSONObject) JSON.parse(jsonData);
            // A missing or non-numeric Status, or a non-object root, throws and is caught below as
            // an empty list; any non-zero Status also gives an empty list.
            int status = ((Number)json.get("Status")).intValue();
            if (status != 0) {
                return new ArrayList();
            }
            // A missing Answer makes the loop throw, which also ends in an empty list.
            com.alibaba.fastjson.JSONArray answer = (com.alibaba.fastjson.JSONArray) json.get("Answer");

            // 收集所有 TXT 记录的 data
            ArrayList<String> dataList = new ArrayList<>();
            for (Object itemObj : answer) {
                if (!(itemObj instanceof com.alibaba.fastjson.JSONObject)) {
                    continue;
                }
                com.alibaba.fastjson.JSONObject item = (com.alibaba.fastjson.JSONObject) itemObj;
                Object typeObj = item.get("type");
                Object dataObj = item.get("data");
                // Only entries with numeric type 16 and string data are used; other record types
                // in the same Answer are skipped.
                if (typeObj instanceof Number && ((Number) typeObj).intValue() == 16 && dataObj instanceof String) {
                    // 解码 TXT data 中的引号与 \ddd 十进制转义
                    String cleaned = decodeOctalEscapes((String) dataObj);
                    if (!cleaned.isEmpty()) {
                        dataList.add(cleaned);
                    }
                }
            }
            // 用逗号拼接，传给 parseUrlList
            StringBuilder sb = new StringBuilder();
            for (String data : dataList) {
                if (sb.length() > 0) sb.append(",");
                sb.append(data);
            }
            return parseUrlList(sb.toString());
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * 解析 URL 列表字符串，条目以 , ; 或换行分隔，每条为 url，可选前缀 name|
     * 无有效 name 时自动编号「接口一」「接口二」……「接口十」，十一起用「接口11」等。
     * 合法性见 isValidHttpUrl；按去除尾部 / 后的 url 去重，最多 32 条。
     */
    public static ArrayList parseUrlList(String text) {
        ArrayList<ServerUrlBean> out = new ArrayList();
        HashSet<String> seen = new HashSet();
        if (text == null) {
            return out;
        }
        // Entries are separated by comma, semicolon or newline; a carriage return left before a
        // newline is removed by the trim.
        String[] lines = text.split("[,;\n]");
        for (String ln : lines) {
            String raw = ln.trim();
            if (raw.isEmpty()) {
                continue;
            }
            String name = null;
            String urlPart = raw;
            int bar = raw.indexOf('|');
            if (bar >= 0) {
                name = raw.substring(0, bar).trim();
                urlPart = raw.substring(bar + 1).trim();
            }
            if (!isValidHttpUrl(urlPart)) {
                continue;
            }
            if (name == null || name.isEmpty()) {
                // Numbering uses the count of entries already accepted, so invalid or duplicate
                // lines use up no number; the third accepted unnamed entry is "接口三" and the
                // eleventh "接口11".
                int idx = out.size();
                if (idx < 10) {
                    name = "接口" + CHINESE_NUMERALS[idx];
                } else {
                    name = "接口" + (idx + 1);
                }
            }
            // 去除尾部的 /
            String trimmed = trimTrailingSlashes(urlPart);
            if (seen.add(trimmed)) {
                ServerUrlBean bean = new ServerUrlBean();
                bean.name = name;
                bean.url = trimmed;
                out.add(bean);
            }
            // Checked after each line, so the list never exceeds 32 entries and any remaining
            // lines are ignored.
            if (out.size() >= 32) {
                break;
            }
        }
        return out;
    }

    /**
     * 解析 {"urls":[{"name":…,"url":…}]} 格式的 JSON，跳过无 name 或 url 不合法的条目，
     * 按去除尾部 / 后的 url 去重，最多 32 条。
     */
    public static ArrayList parseNamedUrlsJson(String jsonText) {
        ArrayList<ServerUrlBean> out = new ArrayList();
        HashSet<String> seen = new HashSet();
        try {
            Object root = JSON.parse(jsonText);
            // Malformed JSON or a non-object root returns the empty list instead of throwing.
            if (!(root instanceof com.alibaba.fastjson.JSONObject)) {
                return out;
            }
            com.alibaba.fastjson.JSONObject obj = (com.alibaba.fastjson.JSONObject) root;
            Object arr = obj.get("urls");
            if (!(arr instanceof com.alibaba.fastjson.JSONArray)) {
                return out;
            }
            com.alibaba.fastjson.JSONArray list = (com.alibaba.fastjson.JSONArray) arr;
            for (Object item : list) {
                if (!(item instanceof com.alibaba.fastjson.JSONObject)) {
                    continue;
                }
                com.alibaba.fastjson.JSONObject entry = (com.alibaba.fastjson.JSONObject) item;
                Object nameObj = entry.get("name");
                Object urlObj = entry.get("url");
                // A non-blank name is required here; there is no automatic numbering as in
                // parseUrlList.
                if (!(nameObj instanceof String) || ((String) nameObj).trim().isEmpty()) {
                    continue;
                }
                if (!(urlObj instanceof String) || !isValidHttpUrl((String) urlObj)) {
                    continue;
                }
                String name = ((String) nameObj).trim();
                // The URL is validated as given and stored trimmed, and it is also the duplicate
                // key, so the first of two slash variants wins.
                String url = trimTrailingSlashes((String) urlObj);
                if (seen.add(url)) {
                    ServerUrlBean bean = new ServerUrlBean();
                    bean.name = name;
                    bean.url = url;
                    out.add(bean);
                }
                if (out.size() >= 32) {
                    break;
                }
            }
            return out;
        } catch (Exception e) {
            // Entries collected before an exception are still returned.
            return out;
        }
    }
}
