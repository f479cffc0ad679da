package com.app.quba.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Amounts are kept in fen (1/100 yuan). Divisions round half up to the scale asked for, e.g.
 * divide(1234, 100, 2) is 12.34 and divide(155, 100, 1) is 1.6.
 */
public class MoneyFormatter {

    public static BigDecimal divide(long amount, long unit, int scale) {
        return BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(unit), scale, RoundingMode.HALF_UP);
    }

    public static String format(long amount, long unit, int scale) {
        return divide(amount, unit, scale).toPlainString();
    }

    /**
     * Like format, with thousands separators: 123456789 fen is "1,234,567.89".
     */
    public static String formatMoney(long amount, long unit, int scale) {
        DecimalFormat df = new DecimalFormat("#,##0");
        df.setMinimumFractionDigits(scale);
        df.setMaximumFractionDigits(scale);
        return df.format(divide(amount, unit, scale));
    }

    /**
     * Groups the digits of a whole number from the right: ("1234567", 3, ',') is "1,234,567".
     */
    public static String format(String number, int group, char separator) {
        if (number == null || group <= 0) {
            return number;
        }
        boolean negative = number.startsWith("-");
        String digits = negative ? number.substring(1) : number;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % group == 0) {
                sb.append(separator);
            }
            sb.append(digits.charAt(i));
        }
        return negative ? "-" + sb : sb.toString();
    }
}
