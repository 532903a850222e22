/*
 * Checks phone and password formats; each regex must match the whole string, and null fails both.
 */
package com.selvolio.xunbao.util;

public class ValidateUtils {

    /**
     * A mainland mobile number: 11 digits, starting 13 to 19.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * More than 8 characters, letters and digits only, with at least one of each.
     */
    public static boolean isValidPassword(String password) {
        // Example: "abcd1234" has 8 characters and fails, while "abcd12345" passes.
        return password != null && password.matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{9,}");
    }
}
