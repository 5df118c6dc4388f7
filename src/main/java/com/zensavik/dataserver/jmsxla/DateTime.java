package com.zensavik.dataserver.jmsxla;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Conversions of the ZensaVik date and time values: TT_DATE (days since
 * 0001-01-01), TIME (seconds since midnight) and TT_TIMESTAMP
 * (microseconds since 0001-01-01 00:00:00). The longs are microseconds
 * since 1970-01-01 00:00 UTC.
 */
public class DateTime {

    /**
     * Origin of the TT_DATE and TT_TIMESTAMP values; day 0 is 0001-01-01.
     */
    private static final LocalDateTime BASE = LocalDateTime.of(1, 1, 1, 0, 0);
    /**
     * 86,400 s times 1,000,000 gives 86,400,000,000 microseconds per day.
     */
    private static final long MICROS_PER_DAY = 86400L * 1000000L;
    /**
     * The pattern uses "uuuu", the proleptic year, so year 1 prints as 0001.
     */
    private static final DateTimeFormatter DATE_FORMAT =
        DateTimeFormatter.ofPattern("uuuu-MM-dd");
    private static final DateTimeFormatter TIME_FORMAT =
        DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter TIMESTAMP_FORMAT =
        DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSSSSS");

    /** Return the date as yyyy-MM-dd. */
    public static String convertDateToString(int days) {
        return BASE.toLocalDate().plusDays(days).format(DATE_FORMAT);
    }

    /** Return the date as microseconds since 1970. */
    public static long convertDateToLong(int days) {
        // Goes through the epoch day, so days = 719162 (1970-01-01) gives 0 and earlier dates give
        // negative values.
        return BASE.toLocalDate().plusDays(days).toEpochDay() * MICROS_PER_DAY;
    }

    /** Return the time as HH:mm:ss. */
    public static String convertTimeToString(long seconds) {
        // Valid only for 0..86399; other values make LocalTime throw a DateTimeException.
        return LocalTime.ofSecondOfDay(seconds).format(TIME_FORMAT);
    }

    /** Return the timestamp as yyyy-MM-dd HH:mm:ss.SSSSSS. */
    public static String convertTimestampToString(long micros) {
        return BASE.plus(micros, ChronoUnit.MICROS).format(TIMESTAMP_FORMAT);
    }

    /** Return the timestamp as microseconds since 1970. */
    public static long convertTimestampToLong(long micros) {
        // Shifts by the epoch day of 0001-01-01, which is negative, the same shift as
        // convertDateToLong.
        return micros + LocalDate.of(1, 1, 1).toEpochDay() * MICROS_PER_DAY;
    }
}
