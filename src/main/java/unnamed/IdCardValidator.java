/*
 * Checks an ID number's shape with one regex, then its region prefix against a fixed list and its
 * birth date. 18-digit numbers also need a matching weighted check character. 15-digit numbers
 * skip the checksum and have 19 prefixed to their birth year. Phone numbers are checked separately
 * by pattern alone.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 居民身份证号校验：18位（省级地区码、出生日期、校验码）和15位旧号（地区码、出生日期）；手机号校验
 */
public class IdCardValidator {
    private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65", "71", "81", "82", "83", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValid(String idCard) {
        // Accepts exactly 17 digits plus a digit or X/x, or exactly 15 digits; null, other lengths
        // or letters elsewhere fail here.
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]|\\d{15}")) {
            return false;
        }
        boolean old = idCard.length() == 15;
        // Birth date is digits 7-12 of a 15-digit number with 19 in front (800101 becomes
        // 19800101), or digits 7-14 of an 18-digit one.
        String birth = old ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
        if (!PROVINCES.contains(idCard.substring(0, 2)) || !isBirthDate(birth)) {
            return false;
        }
        if (old) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 picks from CHECK_CODES: remainder 0 expects 1, remainder 2 expects X; lowercase
        // x passes through toUpperCase.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * 出生日期是真实存在、不晚于今天且不早于1900年的日期
     */
    private static boolean isBirthDate(String birth) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // birth is always 8 digits here, so string comparison orders it like a date; today's
            // date parses to midnight and passes.
            return birth.compareTo("19000101") >= 0 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 11位、1开头的手机号
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
