package info.eldedor.taqwim;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Astronomy and calendar arithmetic of the taqwim package. Dates are Julian Days; a place is a
 * longitude in radians, west positive, and a latitude in radians. Out-parameters are Dbl and Ntgr
 * holders.
 */
public class MA6 {

    public static final double DToR = Math.PI / 180;

    /**
     * 1 Muharram 1 AH, the first day of the tabular lunar Hijri calendar.
     */
    private static final double QMR_EPOCH = 1948439.5;
    /**
     * 1 Farvardin 1 AP as the 33-year leap rule of jdToShm and shmToJd counts it back.
     */
    private static final double SHM_EPOCH = 1948319.5;
    /**
     * Longitudes are west positive here, so the Kaaba's 39.8262° E is negative.
     */
    private static final double KAABA_LAT = 21.4225 * DToR;
    private static final double KAABA_LON = -39.8262 * DToR;
    /**
     * Imsak is taken as ten minutes before dawn.
     */
    private static final double IMSAK = 10 / 1440.0;
    private static final String TERMS_FILE = "planets_terms.txt";
    private static final int ALTITUDE = 0;
    private static final int HOUR_ANGLE = 1;

    /**
     * sunL[n] holds the terms {A, B, C} of the Earth's longitude series Ln.
     */
    private static double[][][] sunL;
    /**
     * Each row {D, M, M', F, S} is a term of the Moon's longitude.
     */
    private static double[][] moonL;

    /**
     * Loads the periodic terms of the Sun and the Moon from the assets; every position below
     * uses them.
     */
    public static void InitPlanetsTerms(Context context) {
        List<List<double[]>> sun = new ArrayList<>();
        List<double[]> moon = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(TERMS_FILE)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                // A blank line splits to one empty field and is skipped, as are comment lines and
                // tags with no numbers.
                if (f[0].startsWith("#") || f.length < 2) continue;
                double[] term = new double[f.length - 1];
                for (int i = 1; i < f.length; i++) term[i - 1] = Double.parseDouble(f[i]);
                // The tag "M" marks a Moon term; any other tag is read as a letter followed by the
                // digit n of the Earth series Ln.
                if (f[0].equals("M")) {
                    moon.add(term);
                } else {
                    int n = f[0].charAt(1) - '0';
                    while (sun.size() <= n) sun.add(new ArrayList<double[]>());
                    sun.get(n).add(term);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + TERMS_FILE, e);
        }
        sunL = new double[sun.size()][][];
        for (int n = 0; n < sunL.length; n++) sunL[n] = sun.get(n).toArray(new double[0][]);
        moonL = moon.toArray(new double[0][]);
    }

    /**
     * The device clock's local wall time now.
     */
    public static double rtcToJd() {
        long now = System.currentTimeMillis();
        // 2440587.5 is the Julian Day of the Unix epoch; adding the zone's offset at now, daylight
        // time included, gives local wall time, not UT.
        return 2440587.5 + (now + TimeZone.getDefault().getOffset(now)) / 86400000.0;
    }

    /**
     * Weekday of the day that holds jd: 0 Saturday … 6 Friday.
     */
    public static int jdToHft(double jd) {
        // Example: JD 2451545.0, a Saturday: floor(2451545.5) + 2 = 2451547, which is 0 mod 7. A
        // negative Julian Day gives a negative result.
        return (int) ((Math.floor(jd + 0.5) + 2) % 7);
    }

    public static double mldToJd(int yr, int mo, int dy) {
        // Out-of-range months roll into the year: month 13 is January of yr + 1, month 0 December
        // of yr - 1.
        int y = yr + Math.floorDiv(mo - 1, 12);
        int m = Math.floorMod(mo - 1, 12) + 1;
        // January and February count as months 13 and 14 of the year before, so a leap day falls
        // at the end of the counted year.
        if (m <= 2) {
            y--;
            m += 12;
        }
        // The Gregorian correction is applied to every date, so dates before 1582 are proleptic
        // Gregorian. Example: 2000-01-01 gives y 1999, m 13, a 19 and JD 2451544.5.
        int a = Math.floorDiv(y, 100);
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + dy + 2 - a + Math.floorDiv(a, 4) - 1524.5;
    }

    public static void jdToMld(double jd, Ntgr yr, Ntgr mo, Dbl dy) {
        double z = Math.floor(jd + 0.5);
        // The Gregorian correction again applies to every date, matching mldToJd.
        double alpha = Math.floor((z - 1867216.25) / 36524.25);
        double b = z + 1 + alpha - Math.floor(alpha / 4) + 1524;
        double c = Math.floor((b - 122.1) / 365.25);
        double e = Math.floor((b - Math.floor(365.25 * c)) / 30.6001);
        mo.val = (int) (e < 14 ? e - 1 : e - 13);
        yr.val = (int) (mo.val > 2 ? c - 4716 : c - 4715);
        // dy keeps the fraction of the day, counted from midnight.
        dy.val = jd - mldToJd(yr.val, mo.val, 1) + 1;
    }

    /**
     * Tabular lunar Hijri calendar: 30-year cycle, with leap years 2, 5, 7, 10, 13, 16, 18, 21, 24,
     * 26 and 29.
     */
    public static double qmrToJd(int yr, int mo, int dy) {
        int y = yr + Math.floorDiv(mo - 1, 12);
        int m = Math.floorMod(mo - 1, 12) + 1;
        // Months alternate 30 and 29 days through ceil(29.5 (m - 1)); floorDiv(3 + 11 y, 30)
        // counts the leap days before year y. Example: year 2 starts 354 days after year 1, year 3
        // starts 708 + 1 days after it.
        return QMR_EPOCH + dy - 1 + Math.ceil(29.5 * (m - 1)) + (y - 1) * 354.0 + Math.floorDiv(3 + 11 * y, 30);
    }

    public static void jdToQmr(double jd, Ntgr yr, Ntgr mo, Dbl dy) {
        // z is the midnight that starts jd's day.
        double z = Math.floor(jd + 0.5) - 0.5;
        // 30 years hold 10631 days. Example: z at the epoch gives (0 + 10646) / 10631, year 1.
        yr.val = (int) Math.floor((30 * (z - QMR_EPOCH) + 10646) / 10631);
        // Day 355 of a leap year would compute as month 13, so the month is held at 12.
        mo.val = (int) Math.min(12, Math.ceil((z - 29 - qmrToJd(yr.val, 1, 1)) / 29.5) + 1);
        dy.val = jd - qmrToJd(yr.val, mo.val, 1) + 1;
    }

    /**
     * Solar Hijri calendar: six months of 31 days, five of 30, Esfand of 29 or 30; year y is leap
     * when (25 y + 11) mod 33 &lt; 8, which follows the vernal equinox from 1178 to 1634 AP.
     */
    public static double shmToJd(int yr, int mo, int dy) {
        int y = yr + Math.floorDiv(mo - 1, 12);
        int m = Math.floorMod(mo - 1, 12) + 1;
        // Leap days in the years before y. Example: y 1 gives floorDiv(-4, 33) + 1 = 0 and y 2
        // gives 1, since year 1 is leap: (25 + 11) mod 33 = 3.
        double leapDays = Math.floorDiv(8 * (y - 1) - 4, 33) + 1;
        // Months 1 to 7 start 31 (m - 1) days in, the rest 30 (m - 1) + 6: month 7 at day 186,
        // month 8 at day 216.
        return SHM_EPOCH + 365.0 * (y - 1) + leapDays + (m <= 7 ? 31 * (m - 1) : 30 * (m - 1) + 6) + dy - 1;
    }

    public static void jdToShm(double jd, Ntgr yr, Ntgr mo, Dbl dy) {
        double z = Math.floor(jd + 0.5) - 0.5;
        // A first guess from the mean year of 365 8/33 days; the two loops move it to the year
        // whose start is at or before z.
        int y = (int) Math.floor((z - SHM_EPOCH) / (365 + 8 / 33.0)) + 1;
        while (shmToJd(y + 1, 1, 1) <= z) y++;
        while (shmToJd(y, 1, 1) > z) y--;
        int days = (int) (z - shmToJd(y, 1, 1));
        yr.val = y;
        // The first 186 days are the six 31-day months. Example: day 186 gives (186 - 6) / 30 + 1
        // = 7.
        mo.val = days < 186 ? days / 31 + 1 : (days - 6) / 30 + 1;
        dy.val = jd - shmToJd(y, mo.val, 1) + 1;
    }

    /**
     * Great-circle bearing of the Kaaba from the place, clockwise from true north, in [0, 2π).
     */
    public static double qeble(double lon, double lat) {
        double dLon = lon - KAABA_LON;
        // dLon is the Kaaba's longitude east of the place, since longitudes are west positive.
        double q = Math.atan2(Math.sin(dLon), Math.cos(lat) * Math.tan(KAABA_LAT) - Math.sin(lat) * Math.cos(dLon));
        // atan2 gives (-π, π], which is moved into [0, 2π).
        return q < 0 ? q + 2 * Math.PI : q;
    }

    /**
     * Times of the Sun over the 24 hours from UT jd, as UT Julian Days: sbh dawn (the Sun's centre
     * rising through sbhDeg), emsk imsak, tlu sunrise, zhr noon, mgrb maghrib (setting through
     * mgrbDeg). Each …2 takes a second occurrence, and an event that does not occur is 0, with
     * oqFlg bits 1 dawn, 2 sunrise, 4 noon, 8 maghrib telling so. qbl gets the qibla bearing.
     *
     * @param flag 1: sunrise is the upper limb's rising with standard refraction (-0.8333°); else the
     *             centre's rising through the true horizon.
     */
    public static void owqaatNew(double jd, double lon, double lat, int flag, double sbhDeg, double mgrbDeg, Dbl emsk, Dbl sbh, Dbl tlu, Dbl zhr,
                                 Dbl mgrb, Dbl emsk2, Dbl sbh2, Dbl tlu2, Dbl zhr2, Dbl mgrb2, Dbl qbl, Ntgr oqFlg) {
        oqFlg.val = 0;
        // A bit is set only when the event has no crossing in the window.
        if (!crossing(jd, lon, lat, ALTITUDE, sbhDeg, true, sbh, sbh2)) oqFlg.val |= 1;
        // A missing dawn leaves imsak 0 as well, not ten minutes before 0.
        emsk.val = sbh.val == 0 ? 0 : sbh.val - IMSAK;
        emsk2.val = sbh2.val == 0 ? 0 : sbh2.val - IMSAK;
        if (!crossing(jd, lon, lat, ALTITUDE, horizon(flag), true, tlu, tlu2)) oqFlg.val |= 2;
        // sin(hour angle) rises through 0 only at the upper transit; it falls through 0 at the
        // lower one.
        if (!crossing(jd, lon, lat, HOUR_ANGLE, 0, true, zhr, zhr2)) oqFlg.val |= 4;
        if (!crossing(jd, lon, lat, ALTITUDE, mgrbDeg, false, mgrb, mgrb2)) oqFlg.val |= 8;
        qbl.val = qeble(lon, lat);
    }

    /**
     * Rise, transit and set over the 24 hours from UT jd, as in owqaatNew, with oqFlg bits 1 rise,
     * 2 transit, 4 set. Only the Sun, planet 0, is computed.
     */
    public static void plntRSNew(double jd, int planet, double lon, double lat, int flag, Dbl rise, Dbl transit, Dbl set, Dbl rise2, Dbl transit2,
                                 Dbl set2, Ntgr oqFlg) {
        oqFlg.val = 0;
        if (!crossing(jd, lon, lat, ALTITUDE, horizon(flag), true, rise, rise2)) oqFlg.val |= 1;
        if (!crossing(jd, lon, lat, HOUR_ANGLE, 0, true, transit, transit2)) oqFlg.val |= 2;
        if (!crossing(jd, lon, lat, ALTITUDE, horizon(flag), false, set, set2)) oqFlg.val |= 4;
    }

    /**
     * The Moon's apparent ecliptic longitude at UT jd as sign brjNo (1 Aries … 12 Pisces), deg and
     * min within it; jdTr gets the UT Julian Day at which it enters the next sign.
     */
    public static void jaiMah(double jd, Ntgr brjNo, Ntgr deg, Ntgr min, Dbl jdTr) {
        double lon = moonLongitude(jd);
        // lon is in [0, 360), so the sign is 1 to 12. Example: 45.5° gives sign 2, 15° and 30′.
        brjNo.val = (int) (lon / 30) + 1;
        deg.val = (int) (lon % 30);
        min.val = (int) (lon % 1 * 60);
        // After Pisces, 12 · 30 % 360 = 0 aims at the start of Aries.
        jdTr.val = moonReaches(jd, brjNo.val * 30 % 360);
    }

    /**
     * The first UT Julian Day after jd at which the Moon reaches 17° Libra.
     */
    public static double mizan17(double jd) {
        // Libra starts at 180°, so 17° Libra is 197°.
        return moonReaches(jd, 197);
    }

    private static double horizon(int flag) {
        return flag == 1 ? -0.8333 : 0;
    }

    /**
     * Finds within the 24 hours from jd where the Sun's altitude passes h0 degrees (or, for
     * HOUR_ANGLE, where it crosses the meridian), upward or downward, to about a second; the first
     * goes to first and a second to second, 0 where there is none. Returns whether one was found.
     */
    private static boolean crossing(double jd, double lon, double lat, int kind, double h0, boolean upward, Dbl first, Dbl second) {
        first.val = 0;
        second.val = 0;
        // 144 steps of ten minutes cover the 24 hours; a crossing that comes and goes within one
        // step is not seen.
        double step = 1 / 144.0;
        double a = jd;
        double fa = sunValue(a, lon, lat, kind) - h0;
        for (int i = 1; i <= 144; i++) {
            double b = jd + i * step;
            double fb = sunValue(b, lon, lat, kind) - h0;
            // Upward means below h0 then at or above it; downward the reverse.
            if (upward ? fa < 0 && fb >= 0 : fa >= 0 && fb < 0) {
                double lo = a, hi = b;
                // 14 halvings of a ten-minute bracket leave about 0.04 s.
                for (int n = 0; n < 14; n++) {
                    double mid = (lo + hi) / 2;
                    // lo stays on the side the crossing starts from, so the crossing always lies
                    // between lo and hi.
                    if ((sunValue(mid, lon, lat, kind) - h0 < 0) == upward) lo = mid;
                    else hi = mid;
                }
                // 0 stands for none yet; only two crossings are kept, and the search stops at the
                // second.
                if (first.val == 0) {
                    first.val = (lo + hi) / 2;
                } else {
                    second.val = (lo + hi) / 2;
                    return true;
                }
            }
            a = b;
            fa = fb;
        }
        return first.val != 0;
    }

    /**
     * The Sun's altitude in degrees, or for HOUR_ANGLE the sine of its local hour angle, at UT jd.
     */
    private static double sunValue(double jd, double lon, double lat, int kind) {
        double t = centuries(jd);
        double[] nut = nutation(t);
        double lambda = sunLongitude(t, nut[0]) * DToR;
        double eps = nut[1] * DToR;
        double ra = Math.atan2(Math.cos(eps) * Math.sin(lambda), Math.cos(lambda));
        double dec = Math.asin(Math.sin(eps) * Math.sin(lambda));
        // d counts UT days from J2000; sidereal is Greenwich sidereal time in degrees, made
        // apparent by the nutation term.
        double d = jd - 2451545.0;
        double tu = d / 36525;
        double sidereal = 280.46061837 + 360.98564736629 * d + 0.000387933 * tu * tu + nut[0] * Math.cos(eps);
        // The west-positive longitude is subtracted to give the local hour angle; Java's % leaves
        // it negative before J2000, and only its sine and cosine are used.
        double h = sidereal % 360 * DToR - lon - ra;
        if (kind == HOUR_ANGLE) return Math.sin(h);
        return Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(h)) / DToR;
    }

    /**
     * Julian centuries of Terrestrial Time from J2000 for UT jd.
     */
    private static double centuries(double jd) {
        // Here t is years from 2000 and u centuries from 1820. Example: 25 years gives 62.92 +
        // 8.05 + 3.49, about 74.5 s.
        double t = (jd - 2451545.0) / 365.25;
        double u = (t + 180) / 100;
        // Delta T in seconds: Espenak and Meeus' polynomial for 1986 to 2050, else Morrison and
        // Stephenson's parabola.
        double deltaT = t > -14 && t < 50 ? 62.92 + 0.32217 * t + 0.005589 * t * t : -20 + 32 * u * u;
        // Adding Delta T turns UT into Terrestrial Time.
        return (jd + deltaT / 86400 - 2451545.0) / 36525;
    }

    /**
     * {nutation in longitude, true obliquity of the ecliptic} in degrees.
     */
    private static double[] nutation(double t) {
        // om, ls and lm are the mean longitudes of the Moon's ascending node, the Sun and the
        // Moon.
        double om = (125.04452 - 1934.136261 * t) * DToR;
        double ls = (280.4665 + 36000.7698 * t) * DToR;
        double lm = (218.3165 + 481267.8813 * t) * DToR;
        double dPsi = -17.20 * Math.sin(om) - 1.32 * Math.sin(2 * ls) - 0.23 * Math.sin(2 * lm) + 0.21 * Math.sin(2 * om);
        double dEps = 9.20 * Math.cos(om) + 0.57 * Math.cos(2 * ls) + 0.10 * Math.cos(2 * lm) - 0.09 * Math.cos(2 * om);
        // dPsi and dEps are in arcseconds; the obliquity starts from its J2000 mean of
        // 23.4392911°.
        return new double[]{dPsi / 3600, 23.4392911 + (dEps - 46.8150 * t - 0.00059 * t * t + 0.001813 * t * t * t) / 3600};
    }

    /**
     * The Sun's apparent longitude in degrees: the Earth's heliocentric longitude turned round,
     * corrected to FK5 (-0.09033") and for aberration (-20.4898") and nutation.
     */
    private static double sunLongitude(double t, double dPsi) {
        // The Earth series run in Julian millennia.
        double tau = t / 10;
        double l = 0;
        double p = 1;
        for (double[][] series : sunL) {
            double s = 0;
            // Each term is A cos(B + C τ), and the sum of Ln is weighted by τ^n.
            for (double[] term : series) s += term[0] * Math.cos(term[1] + term[2] * tau);
            l += s * p;
            p *= tau;
        }
        // The sum is in units of 1e-8 radians. The result is not reduced to [0, 360), which the
        // trigonometry in sunValue does not need.
        return l / 1e8 / DToR + 180 - (0.09033 + 20.4898) / 3600 + dPsi;
    }

    /**
     * The Moon's apparent geocentric ecliptic longitude in degrees, in [0, 360), at UT jd.
     */
    private static double moonLongitude(double jd) {
        double t = centuries(jd);
        double lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t;
        double d = 297.8501921 + 445267.1114034 * t - 0.0018819 * t * t;
        double m = 357.5291092 + 35999.0502909 * t - 0.0001536 * t * t;
        double mp = 134.9633964 + 477198.8675055 * t + 0.0087414 * t * t;
        double f = 93.2720950 + 483202.0175233 * t - 0.0036539 * t * t;
        // e scales the terms that hold the Sun's anomaly M, once per unit of its coefficient.
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        // These three additive terms, like term[4] below, are in millionths of a degree.
        double s = 3958 * Math.sin((119.75 + 131.849 * t) * DToR) + 1962 * Math.sin((lp - f) * DToR) + 318 * Math.sin((53.09 + 479264.290 * t) * DToR);
        for (double[] term : moonL) {
            s += term[4] * Math.pow(e, Math.abs(term[1])) * Math.sin((term[0] * d + term[1] * m + term[2] * mp + term[3] * f) * DToR);
        }
        // Java's % keeps the sign, so a negative longitude is corrected below.
        double lon = (lp + s / 1e6 + nutation(t)[0]) % 360;
        return lon < 0 ? lon + 360 : lon;
    }

    /**
     * The first UT Julian Day after jd at which the Moon's longitude is target degrees.
     */
    private static double moonReaches(double jd, double target) {
        double t = jd;
        // The first gap is the forward distance in [0, 360), so the first step never goes back
        // before jd; a Moon already at target returns jd.
        double gap = (target - moonLongitude(t) + 720) % 360;
        // Stops at 1e-7° or after 30 steps.
        for (int i = 0; i < 30 && Math.abs(gap) > 1e-7; i++) {
            // The Moon's mean motion is 13.176° a day.
            t += gap / 13.176358;
            // Later gaps are signed, in [-180, 180), so the refinement can step either way.
            gap = (target - moonLongitude(t) + 900) % 360 - 180;
        }
        return t;
    }
}
