/*
 * Keeps one moment as a local fractional day count, jdLoc, and derives from it a UT value, the day
 * start, the hour, the minute and dates in three calendars. The calendars are indexed 0, 1 and 2,
 * for the MA6 shm, qmr and mld conversions. Each method that changes jdLoc or an offset ends by
 * calling calculateTaqwims, which clamps the value, recomputes it and caches the results. The
 * getters only read that cache, so assigning a public field directly has no effect until
 * calculateTaqwims runs. Offsets are in hours: locDiff and tmpDST turn local time into UT, while
 * defDiff and defDST adjust the clock reading in jdLocNow.
 */
package info.eldedor.taqwim;

import android.content.Context;

import es.euphrat.ma6.ma6library.R;

public class Datime {

    /**
     * Hours added with tmpDST to jdLoc to get jdUT; defDiff is the hour offset that the clock
     * reading in jdLocNow is measured against.
     */
    public double locDiff;
    public double defDiff;
    public int defDST;
    public int tmpDST;
    /**
     * Applied after conversion; a lunar day pushed past 30 rolls to day 1 of the next month, even
     * for 29-day months, while one pushed below 1 is counted back in the calendar.
     */
    public int addQmr; // number of days to add to hijri date
    /**
     * jdLoc0 is the start of the local day from getJD0, and jdUT0 is that same instant expressed
     * in UT.
     */
    public double jdLoc0;
    public double jdUT0;
    public double jdLoc;
    public double jdUT;
    /**
     * Scratch holders that every MA6 conversion writes into; getNextDay also overwrites them.
     */
    private Ntgr yy = new Ntgr(0);
    private Ntgr mm = new Ntgr(0);
    private Dbl dd = new Dbl(0);
    /**
     * Cached results per calendar, indexed 0, 1 and 2 as in calculateTaqwims.
     */
    private int[] year = new int[3];
    private int[] month = new int[3];
    private int[] day = new int[3];
    private int hour;
    private int minute;

    private String[] weekDays;
    private String[][] monthNames;

    /**
     * Loads the week-day and month-name arrays from the context's resources before setToNow, since
     * setToNow needs no names but later getters do.
     */
    public Datime(Context context, double location_difference, int dst_difference, int m) {
        defDiff = location_difference;
        locDiff = defDiff;
        defDST = dst_difference;
        tmpDST = defDST;
        addQmr = m;

        weekDays = context.getResources().getStringArray(R.array.week_days);
        monthNames = new String[][]{context.getResources().getStringArray(R.array.solar_months),
                context.getResources().getStringArray(R.array.hijri_months),
                context.getResources().getStringArray(R.array.gregorian_months)};

        setToNow();
    }

    public void setToNow() {
        jdLoc = jdLocNow();
        calculateTaqwims();
    }

    double jdLocNow() {
        // The clock value is shifted by the difference of the offsets; for example defDiff 3.5,
        // defDST 1, tmpDST 0 and locDiff 3.5 give +1/24 day, one hour later.
        return MA6.rtcToJd() + (defDiff + defDST - tmpDST - locDiff) / 24;
    }

    public void calculateTaqwims() {

        // Hours become days by dividing by 24; for example locDiff 3.5 with tmpDST 1 adds 0.1875
        // day.
        jdUT = jdLoc + (locDiff + tmpDST) / 24;
        // out of range?
        if (jdUT < 1948440.0) {
            // The fractional part is kept and moved onto the bound's day, so 1948000.25 becomes
            // 1948440.25; jdLoc is then recomputed so the UT relation still holds.
            jdUT = 1948440.0 + jdUT - (int) jdUT;
            jdLoc = jdUT - (locDiff + tmpDST) / 24;
        } else if (jdUT >= 2816786.0) {
            // At the top, 2816786.7 becomes 2816785.7, one day below the bound, keeping the time
            // of day.
            jdUT = 2816785.0 + jdUT - (int) jdUT;
            jdLoc = jdUT - (locDiff + tmpDST) / 24;
        }

        // getJD0 gives 0.5 plus the truncated (loc - 0.5), so 2460000.3 gives 2459999.5 and
        // 2460000.7 gives 2460000.5; days start at the .5 fraction.
        jdLoc0 = getJD0(jdLoc);
        jdUT0 = jdLoc0 + (locDiff + tmpDST) / 24;
        // Both values are truncated, not rounded; for example 0.3125 day past jdLoc0 is 7.5 hours,
        // so hour 7 and minute 30.
        hour = (int) ((jdLoc - jdLoc0) * 24);
        minute = (int) (((jdLoc - jdLoc0) * 24 - hour) * 60);

        // month stuff Start.
        MA6.jdToShm(jdLoc, yy, mm, dd);
        year[0] = yy.val;
        month[0] = mm.val;
        day[0] = (int) (dd.val);
        MA6.jdToQmr(jdLoc, yy, mm, dd);
        year[1] = yy.val;
        month[1] = mm.val;
        // The offset is added to the day number itself, not to the day count, so the month is kept
        // unless the result falls out of range.
        day[1] = ((int) (dd.val)) + addQmr;
        if (day[1] > 30) {
            day[1] = 1;
            month[1]++;
            // Day 30 of month 12 with offset 1 becomes day 1 of month 1 of the next year.
            if (month[1] > 12) {
                month[1] = 1;
                year[1]++;
            }
        } else if (day[1] < 1) {
            // An offset of -1 on 1 Muharram gives the last day of the year before.
            MA6.jdToQmr(jdLoc + addQmr, yy, mm, dd);
            // This result overwrites every field from the first conversion, so the year and month
            // follow the shifted day.
            year[1] = yy.val;
            month[1] = mm.val;
            day[1] = (int) (dd.val);
        }
        // The third calendar gets no offset.
        MA6.jdToMld(jdLoc, yy, mm, dd);
        year[2] = yy.val;
        month[2] = mm.val;
        day[2] = (int) dd.val;

        // month stuff End.

    }

    public double getJD0(double loc) {
        return 0.5 + (int) (loc - 0.5);
    }

    public void chgLocDiff(double new_location_difference) {
        // jdLoc moves by the opposite of the locDiff change, so jdUT stays the same: raising
        // locDiff from 3 to 4 moves jdLoc back by 1/24 day.
        jdLoc += (locDiff - new_location_difference) / 24;
        locDiff = new_location_difference;
        calculateTaqwims();
    }

    public void chgDefDiff(double new_default_difference) {
        // jdLocNow adds defDiff/24, so moving jdLoc by the same amount keeps its distance from the
        // clock and therefore keeps getDayLap unchanged.
        jdLoc -= (defDiff - new_default_difference) / 24;
        defDiff = new_default_difference;
        calculateTaqwims();
    }

    public void chgAddQmr(int m) {
        addQmr = m;
        calculateTaqwims();
    }

    public void setToDay() {
        // Moves to the clock's current day while keeping the shown hour and minute; the added 1e-8
        // keeps truncation in calculateTaqwims from dropping a minute when the sum is stored just
        // below its exact value.
        jdLoc = getJD0(jdLocNow()) + hour / 24.0 + minute / 1440.0 + 1e-8;
        calculateTaqwims();
    }

    public int getMin() {
        return minute;
    }

    public int getHr() {
        return hour;
    }

    public String getWeekDayName() {
        return weekDays[MA6.jdToHft(jdLoc)];
    }

    public int getWeekDay() {
        return MA6.jdToHft(jdLoc);
    }

    public int getYear(int cal) {
        return year[cal];
    }

    public int getMonth(int cal) {
        return month[cal];
    }

    /**
     * Month is 1-based, hence the -1.
     */
    public String getMonthName(int cal) {
        return monthNames[cal][month[cal] - 1];
    }

    public int getDay(int cal) {
        return day[cal];
    }

    /**
     * Returns only the day number of the following day and leaves the cached arrays alone. For
     * calendar 1 the offset is added to the day count before converting, unlike calculateTaqwims,
     * which adds it to the day number. Any other cal value converts nothing and returns the day
     * left in dd by the previous conversion.
     */
    public int getNextDay(int cal) {
        switch (cal) {
            case 0:
                MA6.jdToShm(jdLoc + 1, yy, mm, dd);
                break;
            case 1:
                MA6.jdToQmr(jdLoc + 1 + addQmr, yy, mm, dd);
                break;
            case 2:
                MA6.jdToMld(jdLoc + 1, yy, mm, dd);
                break;
        }
        return (int) (dd.val);
    }

    public int getDayLap() {
        // Whole days between the shown day start and today's start, for example 2 when two days
        // ahead and negative for past days.
        return (int) Math.floor(jdLoc0 - getJD0(jdLocNow()));
    }

    public void chgTmpDST(int new_dst) {
        // Keeps UT fixed, as chgLocDiff does.
        jdLoc += (tmpDST - new_dst) / 24.0;
        tmpDST = new_dst;
        calculateTaqwims();
    }

    public void chgDefDST(int new_def_dst) {
        // jdLocNow adds defDST/24, so jdLoc moves with it as in chgDefDiff.
        jdLoc -= (defDST - new_def_dst) / 24.0;
        defDST = new_def_dst;
        calculateTaqwims();
    }

    public void setTime(int hr, int min) {
        // Keeps the current date through jdLoc0 and sets only the time of day.
        jdLoc = jdLoc0 + hr / 24.0 + min / 1440.0 + 1e-8;
        calculateTaqwims();
    }

    public void setDate(int cal, int yr, int mo, int dy) {
        // The current hour and minute are carried onto the new date. An unknown cal leaves jdLoc
        // as it was, but the values are still recalculated.
        double dt = hour / 24.0 + minute / 1440.0 + 1e-8;
        switch (cal) {
            case 0:
                jdLoc = MA6.shmToJd(yr, mo, dy) + dt;
                break;
            case 1:
                jdLoc = MA6.qmrToJd(yr, mo, dy) + dt;
                break;
            case 2:
                jdLoc = MA6.mldToJd(yr, mo, dy) + dt;
                break;
        }
        calculateTaqwims();
    }

    public void incDate() {
        jdLoc += 1;
        calculateTaqwims();
    }

    public void decDate() {
        jdLoc -= 1;
        calculateTaqwims();
    }

    public void incMin() {
        jdLoc += 1 / 1440.0;
        calculateTaqwims();
    }

    public void decMin() {
        jdLoc -= 1 / 1440.0;
        calculateTaqwims();
    }

    public void nextMonthBeg(double lon, double lat) {
        Dbl tlu = new Dbl(0);
        Dbl zhr = new Dbl(0);
        Dbl mgrb = new Dbl(0);
        Dbl tlu2 = new Dbl(0);
        Dbl zhr2 = new Dbl(0);
        Dbl mgrb2 = new Dbl(0);
        Ntgr oqFlg = new Ntgr(0);
        // Day 0 of the next lunar month from qmrToJd; if that lies before the shown moment, the
        // month after it is used instead.
        double jd = MA6.qmrToJd(getYear(1), getMonth(1) + 1, 0);
        if (jd < jdLoc) jd = MA6.qmrToJd(getYear(1), getMonth(1) + 2, 0);
        // The day is passed in UT. The maghrib result is taken as UT too, since it is converted
        // back to local time by subtracting the same offset.
        MA6.plntRSNew(jd + (locDiff + tmpDST) / 24, 0, lon, lat, 1, tlu, zhr, mgrb, tlu2, zhr2, mgrb2, oqFlg);
        // Jumps only when mgrb2 is 0 and mgrb is positive; otherwise jdLoc stays as it is.
        // Multiplying by 1440 and truncating drops the seconds, so day d plus 0.70035 becomes d
        // plus 0.7, minute 1008.
        if (mgrb2.val == 0 && mgrb.val > 0) jdLoc = (long) (mgrb.val * 1440) / 1440.0 + 1e-8 - (locDiff + tmpDST) / 24;
        calculateTaqwims();
    }

    public void prevMonthBeg(double lon, double lat) {
        Dbl tlu = new Dbl(0);
        Dbl zhr = new Dbl(0);
        Dbl mgrb = new Dbl(0);
        Dbl tlu2 = new Dbl(0);
        Dbl zhr2 = new Dbl(0);
        Dbl mgrb2 = new Dbl(0);
        Ntgr oqFlg = new Ntgr(0);
        // Day 0 of the current lunar month, with no check against jdLoc as nextMonthBeg makes.
        double jd = MA6.qmrToJd(getYear(1), getMonth(1), 0) + (locDiff + tmpDST) / 24;
        MA6.plntRSNew(jd, 0, lon, lat, 1, tlu, zhr, mgrb, tlu2, zhr2, mgrb2, oqFlg);
        if (mgrb2.val == 0 && mgrb.val > 0) jdLoc = (long) (mgrb.val * 1440) / 1440.0 + 1e-8 - (locDiff + tmpDST) / 24;
        calculateTaqwims();
    }
}
