/*
 * Null-tolerant string helpers for display text and for pulling a dial number out of a link.
 */
package gov.lanrario.lunzi.util;

//字符串工具
public class LanrarioStringUtils {

    //null转为空字符串，数字等转为其文本
    public static String nullStrToEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    //空白(null、空串或只有空白字符)
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    //空白显示为"-"
    public static String nullStrToLine(String str) {
        return isBlank(str) ? "-" : str;
    }

    //从"tel://400-123 456"之类的链接里取出号码
    public static String getPhoneNumberFromUrl(String url) {
        String value = nullStrToEmpty(url);
        // Only the search is lower-cased, so matching ignores case while substring still cuts the
        // original text.
        int index = value.toLowerCase().indexOf("tel:");
        if (index >= 0) {
            value = value.substring(index + "tel:".length());
        }
        StringBuilder number = new StringBuilder();
        for (char c : value.toCharArray()) {
            // A plus is kept only as the first kept character, for example "tel:+1 (2) 3+4" gives
            // "+1234".
            if (Character.isDigit(c) || (c == '+' && number.length() == 0)) {
                number.append(c);
            }
        }
        return number.toString();
    }
}
