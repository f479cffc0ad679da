package com.app.quba.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Amounts in fen shown as yuan: half-up rounding to the scale asked, and digit grouping. */
public class MoneyFormatterTest {

    @Test
    public void dividesFenHalfUpToTheScale() {
        assertEquals("12.34", MoneyFormatter.divide(1234, 100, 2).toString());
        assertEquals("1.6", MoneyFormatter.divide(155, 100, 1).toString());
        assertEquals("1.5", MoneyFormatter.divide(154, 100, 1).toString());
        assertEquals(100, MoneyFormatter.divide(10049, 100, 0).intValue());
        assertEquals(101, MoneyFormatter.divide(10050, 100, 0).intValue());
        assertEquals("0.05", MoneyFormatter.format(5, 100, 2));
        assertEquals("-0.2", MoneyFormatter.format(-15, 100, 1));
    }

    @Test
    public void groupsDigits() {
        assertEquals("1,234,567", MoneyFormatter.format("1234567", 3, ','));
        assertEquals("123", MoneyFormatter.format("123", 3, ','));
        assertEquals("-12,345", MoneyFormatter.format("-12345", 3, ','));
        assertEquals("1,234,567.89", MoneyFormatter.formatMoney(123456789, 100, 2));
        assertEquals("0.00", MoneyFormatter.formatMoney(0, 100, 2));
    }
}
