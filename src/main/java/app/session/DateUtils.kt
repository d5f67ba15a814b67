package app.session

import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Calendar helpers: day-granularity math and epoch reads. */
object DateUtils {

    /** The current time, normalized to the start of the current day. */
    fun startOfTodayMillis(): Long {
        val c = Calendar.getInstance()
        resetToStartOfDay(c)
        return c.timeInMillis
    }

    /** Whole days between two calendars (both normalized to midnight). */
    fun daysBetween(startDate: Calendar, endDate: Calendar): Long {
        // Defensive copies so the caller's instances are not mutated.
        val startDay = calendarFromMillis(startDate.timeInMillis)
        val endDay = calendarFromMillis(endDate.timeInMillis)
        resetToStartOfDay(startDay)
        resetToStartOfDay(endDay)
        // toDays truncates, so 23:00 on one day to 00:30 on the next counts as 1 day. An end
        // before the start gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(endDay.timeInMillis - startDay.timeInMillis)
    }

    /** A new Calendar set to the given epoch millis. */
    fun calendarFromMillis(millis: Long): Calendar {
        val c = Calendar.getInstance()
        c.setTimeInMillis(millis)
        return c
    }

    /** Offset hours of the device timezone relative to Asia/Kolkata (India), wrapped [0,24). */
    fun getIndiaOffsetHours(): Int {
        // Offsets are taken at today's midnight, so they follow the DST rules in force at that
        // instant.
        val now = startOfTodayMillis()
        val offset =
                (TimeZone.getDefault().getOffset(now) -
                        TimeZone.getTimeZone("Asia/Kolkata").getOffset(now)) /
                        3600000
        // Integer division truncates toward zero and drops half hours. With the device on UTC, (0
        // - 19 800 000) / 3 600 000 = -5, which wraps to 19.
        return if (offset < 0) offset + 24 else offset
    }

    /** Zero out hour/minute/second/millisecond fields. */
    fun resetToStartOfDay(cal: Calendar) {
        cal[Calendar.HOUR_OF_DAY] = cal.getMinimum(Calendar.HOUR_OF_DAY)
        cal[Calendar.MINUTE] = cal.getMinimum(Calendar.MINUTE)
        cal[Calendar.SECOND] = cal.getMinimum(Calendar.SECOND)
        cal[Calendar.MILLISECOND] = cal.getMinimum(Calendar.MILLISECOND)
        // Calendar applies field sets lazily. Reading the millis forces it to recompute all fields
        // now.
        readMillis(cal)
    }

    /** Reads the calendar's epoch millis; the value is discarded. */
    fun readMillis(c: Calendar) {
        c.timeInMillis
    }
}
