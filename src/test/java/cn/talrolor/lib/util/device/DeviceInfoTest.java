package cn.talrolor.lib.util.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class DeviceInfoTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void formatsDaysAndOpenBidTimes() {
        long time = at(2024, 3, 5, 9, 30);
        // day strings: log file dates, message dates, the token's day mark
        assertEquals("2024-03-05", DeviceInfo.formatDate(time));
        assertEquals(DeviceInfo.formatTime(at(2024, 3, 5, 0, 1)), DeviceInfo.formatTime(at(2024, 3, 5, 23, 59)));

        // the open-bid time arrives in milliseconds; TodayBidAdpter cuts HH:mm from the result
        String converted = DeviceInfo.convertTime(String.valueOf(time));
        assertEquals("2024-03-05 09:30:00", converted);
        assertEquals("09:30", converted.split(" ")[1].substring(0, 5));
        // a value converted on an earlier bind is not converted again
        assertEquals("", DeviceInfo.convertTime(converted));
    }

    @Test
    public void renewDateAddsCalendarMonths() {
        Date renew = DeviceInfo.addRenewDate(new Date(at(2024, 1, 31, 12, 0)), 1);
        assertEquals("2024-02-29", DeviceInfo.formatDate(renew.getTime()));
        renew = DeviceInfo.addRenewDate(new Date(at(2024, 11, 15, 12, 0)), 3);
        assertEquals("2025-02-15", DeviceInfo.formatDate(renew.getTime()));
    }
}
