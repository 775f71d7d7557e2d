/*
 * Validates Chinese resident ID numbers and, separately, the shape of a phone number. An ID is
 * trimmed and upper-cased. A 15-digit form must be all digits with a real past birth date, while
 * an 18-digit form must also pass a weighted checksum on its last character.
 */
package cn.talrolor.lib.util.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号校验：18 位（17 位数字 + 校验位 0-9/X，出生日期有效，校验位按 GB 11643 计算）
 * 或 15 位旧号（全数字，出生日期有效）；isValid 校验手机号
 */
public final class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdCardUtils() {
    }

    public static boolean isValidIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a lowercase x check digit match the X pattern below.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (id.length() == 15) {
            // Old 15-digit numbers carry a two-digit year at indexes 6 to 11, so 19 is prefixed to
            // build yyyyMMdd.
            return id.matches("\\d{15}") && isValidBirthday("19" + id.substring(6, 12));
        }
        if (id.length() != 18 || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (!isValidBirthday(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed. A
        // sum of 167 gives 167 % 11 = 2, so CHECK_CODES[2] requires the last character to be X.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isValid(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects impossible dates such as 19490230 instead of rolling them
        // over. Dates after now are also refused.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
