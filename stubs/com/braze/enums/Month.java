// Stand-in for Braze's Month: getMonth takes 0 (January) to 11 (December), anything else gives null.
package com.braze.enums;

public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    public static Month getMonth(int month) {
        return month >= 0 && month < 12 ? values()[month] : null;
    }
}
