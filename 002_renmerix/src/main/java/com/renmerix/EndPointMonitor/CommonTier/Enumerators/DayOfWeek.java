package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Days of the week of a maintenance period, numbered as java.util.Date.getDay() numbers them,
    with 7 for a period that applies every day
 */
public enum DayOfWeek {
    SUNDAY(0),
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    ALL(7);

    private Integer dayOfWeek;

    DayOfWeek(Integer dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public Integer getIntegerValue() {
        return this.dayOfWeek;
    }

    public static DayOfWeek findByValue(Integer dayOfWeek) {
        for (DayOfWeek value : DayOfWeek.values()) {
            if (value.getIntegerValue().equals(dayOfWeek)) {
                return value;
            }
        }
        return null;
    }
}
