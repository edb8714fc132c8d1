/*
 * Checks PopularAccountCount.parse: trimmed digits from 1 up to a cap are accepted, and zero,
 * non-digits and null give 0. A limit of 900 caps at 700 and a limit of 500 caps at 500, so the
 * lower limit wins.
 */
package com.tencent.qcloud.tuikit.tuigroup.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PopularAccountCountTest {
    @Test
    public void aCountIsAcceptedFromOneUpToTheLowerOfTheServerAndApiLimits() {
        assertEquals(42, PopularAccountCount.parse(" 42 ", 0));
        assertEquals(700, PopularAccountCount.parse("700", 900));
        assertEquals(0, PopularAccountCount.parse("701", 900));
        assertEquals(500, PopularAccountCount.parse("500", 500));
        assertEquals(0, PopularAccountCount.parse("501", 500));
        assertEquals(0, PopularAccountCount.parse("0", 0));
        assertEquals(0, PopularAccountCount.parse("12a", 0));
        assertEquals(0, PopularAccountCount.parse(null, 0));
    }
}
