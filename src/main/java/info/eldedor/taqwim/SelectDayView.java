/*
 * A FrameLayout whose calcDay grades a day against rule tables and puts a colour resource for each
 * of four columns into three rows of col; it draws nothing itself. Row 0 describes the start of
 * dt's UT day. Rows 1 and 2 describe the parts after two change points within that day, in the
 * order they happen: the brj change from MA6.jaiMah (or from mizan17 when brj1 is 6) and maghrib
 * from MA6.owqaatNew. For each row, khub can mark a column green and bad then marks it red, so red
 * wins. The local tr array records which fraction of the day each row covers.
 */
package info.eldedor.taqwim;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import es.euphrat.ma6.ma6library.R;

public class SelectDayView extends FrameLayout {

    private static String[] boruj;

    /**
     * Index of Datime's second calendar, whose day numbers and offset feed the day rules.
     */
    private static final int QMR = 1;
    private final int TEXT_SIZE = 24;
    final float scale = 1.0F;
    /**
     * Colours are reset to yellow at the start of each calcDay, so yellow stays where no rule
     * matches.
     */
    public int[][] col = {
            {R.color.yellow, R.color.yellow, R.color.yellow, R.color.yellow},
            {R.color.yellow, R.color.yellow, R.color.yellow, R.color.yellow},
            {R.color.yellow, R.color.yellow, R.color.yellow, R.color.yellow},
    };
    private Context context;
    private View vAqd1, vAqd2, vAqd3;
    private View vSfr1, vSfr2, vSfr3;
    private View vBna1, vBna2, vBna3;
    private View vBtd1, vBtd2, vBtd3;
    private View vBrj1, vBrj2;
    private TextPaint textPaint;
    private FrameLayout fl2nd33;
    private LinearLayout ll2nd1;
    private LinearLayout ll2nd2;
    private LinearLayout ll2nd4;
    private LinearLayout ll2nd;
    private static int ll23Width;
    private static int rightPad;
    private LinearLayout llTr0;
    private LinearLayout llTr1;
    private LinearLayout llTr2;

    private LinearLayout llSfr;
    private LinearLayout llBna;
    private LinearLayout llBtd;

    public SelectDayView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SelectDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SelectDayView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);
        this.context = context;
        initView();
    }

    protected void initView() {

    }

    //brj, wd, dy
    private boolean khub(int j, int i, int value) {
        // j picks the column (0 to 3) and i picks which value is tested (0 brj, 1 weekday, 2 day).
        // For example khub(0,1,6) is true, khub(0,1,5) is false, and khub(3,1,x) is false for any
        // x because that list is empty.
        int[][][] Khub = {
                {{1, 2, 4, 5, 6, 8}, {6}, {1, 2, 4, 6, 7, 9, 12, 14, 15, 17, 18, 19, 23, 27}},
                {{0, 2, 3, 5, 6, 8}, {0, 1, 3, 5}, {1, 2, 6, 7, 9, 10, 11, 12, 14, 17, 18, 19, 20, 22, 23, 27}},
                {{1, 5, 10}, {1}, {2, 4, 7, 9, 12, 14, 15, 16, 17, 18, 19, 20, 23, 27, 29, 30}},
                {{0, 3, 9}, new int[]{}, {2, 7, 9, 11, 12, 14, 15, 18, 19, 23, 27, 29, 30}}
        };
        for (int k = 0; k < Khub[j][i].length; k++)
            if (Khub[j][i][k] == value) return true;
        return false;
    }

    //brj, wd, dy
    private boolean bad(int j, int i, int value) {
        // Same layout as khub; bad(1,1,2) is true, while bad(0,1,x) is false for any x.
        int[][][] Bad = {
                {{0, 3, 7, 10}, new int[]{}, {3, 5, 13, 16, 21, 24, 25, 26, 28, 29, 30}},
                {{7, 10}, {2, 4}, {3, 4, 5, 8, 13, 16, 21, 24, 25, 26, 28, 29, 30}},
                {{0, 2, 3, 7, 9}, new int[]{}, {3, 5, 13, 21, 24, 25}},
                {{7}, new int[]{}, {3, 5, 13, 16, 21, 24, 25}}
        };
        for (int k = 0; k < Bad[j][i].length; k++)
            if (Bad[j][i][k] == value) return true;
        return false;
    }

    public void calcDay(Datime dt,
                        float lat, float lon, float sbhDeg, float mgrbDeg) {
        Dbl tlu = new Dbl(0);
        Dbl zhr = new Dbl(0);
        Dbl mgrb = new Dbl(0);

        Dbl fjr = new Dbl(0);
        Dbl shr = new Dbl(0);
        Dbl dug = new Dbl(0);
        Dbl asr = new Dbl(0);
        Dbl mag = new Dbl(0);
        Dbl ish = new Dbl(0);
        Dbl sbh = new Dbl(0);
        Dbl qbl = new Dbl(0);
        Ntgr oqFlg = new Ntgr(0);

        Dbl jdTr = new Dbl(0);
        Ntgr brjNo = new Ntgr(0);
        Ntgr deg = new Ntgr(0);
        Ntgr min = new Ntgr(0);
        double[] tr = {1, 0, 0};
        int state, brj1, brj2, wd1, wd2, day1, day2;
        double brjTr, dayTr;

        View[][] views = {{vAqd1, vSfr1, vBna1, vBtd1},
                {vAqd2, vSfr2, vBna2, vBtd2}, {vAqd3, vSfr3, vBna3, vBtd3}};

        LinearLayout[] layouts = {llTr0, llTr1, llTr2};

        for (int[] row : col) java.util.Arrays.fill(row, R.color.yellow);

        MA6.jaiMah(dt.jdUT0, brjNo, deg, min, jdTr);

        // brjNo is 1-based and brj1 is 0-based; brj2 wraps, so 11 gives 0.
        brj1 = brjNo.val - 1;
        brj2 = (brj1 + 1) % 12;

        if (brj1 % 2 == 0) {
            state = 0;
        } else {
            state = 1;
        }

        // Fraction of a day from the UT day start to the brj change.
        brjTr = jdTr.val - dt.jdUT0;

        if (brj1 == 6) {
            // For brj1 6, the mizan17 time replaces the change time: below 1 day brj1 stays 6,
            // above 25 days it becomes 7, and in between it also stays 6.
            double mzn = MA6.mizan17(dt.jdUT0);
            brjTr = mzn - dt.jdUT0;
            if (brjTr < 1) brj1 = 6;
            else if (brjTr > 25) {
                brj1 = 7;
            }
        }
        qbl.val = 0;

        Log.v("clock", "SDVin");
        // Longitude is negated and both coordinates are converted with DToR; only mgrb is used
        // afterwards.
        MA6.owqaatNew(dt.jdUT0, -lon * MA6.DToR, lat * MA6.DToR, 1, sbhDeg, mgrbDeg, fjr, sbh, tlu, zhr, mgrb, shr, dug, asr, mag, ish, qbl, oqFlg);
        Log.v("clock", "SDVout");

        // Without a maghrib that day (polar day or night) mgrb stays 0 and this block is skipped.
        if (mgrb.val > 0) {
            // Fraction of the day until maghrib; after it the next lunar day and weekday apply,
            // which is why day2 and wd2 are used.
            dayTr = mgrb.val - dt.jdUT0;
            day1 = dt.getDay(QMR);
            // After day 29, Datime is asked for the next day because the month may end there or
            // run to 30; day 30 goes to 1, and day 12, for example, goes to 13.
            if (day1 == 29) day2 = dt.getNextDay(QMR);
            else if (day1 == 30) day2 = 1;
            else day2 = day1 + 1;

            wd1 = dt.getWeekDay();
            // The weekday wraps, so 6 gives 0.
            wd2 = (wd1 + 1) % 7;
            int[] bwm = {brj1, wd1, day1}; // brj, wd, dy
            for (int j = 0; j <= 3; j++) {
                for (int i = 0; i <= 2; i++) {
                    // Row 0 uses brj1, wd1 and day1, the values at the start of the day.
                    if (khub(j,i,bwm[i]))
                    col[0][j] = R.color.green;
                }
                for (int i = 0; i <= 2; i++) {
                    if (bad(j,i,bwm[i]))
                    col[0][j] = R.color.red;
                }
            }


            // When the brj change comes before maghrib, row 1 has the new brj with the same
            // weekday and day, and row 2 also moves to the next day and weekday.
            if (brjTr < dayTr) {
                int[] bwm1 = {brj2, wd1, day1};
                for (int j = 0; j <= 3; j++) {
                    for (int i = 0; i <= 2; i++) {
                        if (khub(j,i,bwm1[i]))
                            col[1][j] = R.color.green;
                    }
                    for (int i = 0; i <= 2; i++) {
                        if (bad(j,i,bwm1[i]))
                            col[1][j] = R.color.red;
                    }
                    // For brjTr 0.3, tr becomes {0.3, 0.7, 0} as soon as any column differs
                    // between rows 0 and 1.
                    if (col[0][j] != col[1][j]) {
                        tr[0] = brjTr;
                        tr[1] = 1 - brjTr;
                    }

                }
                int[] bwm2 = {brj2, wd2, day2};
                for (int j = 0; j <= 3; j++){
                    for (int i = 0; i <= 2; i++) {
                        if (khub(j,i,bwm2[i]))
                        col[2][j] = R.color.green;
                    }
                    for (int i = 0; i <= 2; i++) {
                        if (bad(j,i,bwm2[i]))
                        col[2][j] = R.color.red;
                    }
                    if (col[1][j] != col[2][j]) {
                        // Comparing tr[0] with brjTr tells whether the first split was already
                        // recorded. With brjTr 0.3 and dayTr 0.75, tr becomes {0.3, 0.45, 0.25};
                        // without the first split it becomes {0.75, 0, 0.25}.
                        if (tr[0] == brjTr) {
                            tr[1] = dayTr - brjTr;
                            tr[2] = 1 - dayTr;
                        } else {
                            tr[0] = dayTr;
                            tr[2] = 1 - dayTr;
                        }
                    }
                }
            } else {
                // When maghrib comes first, row 1 keeps brj1 but takes the next day and weekday.
                int[] bwm1 = {brj1, wd2, day2};
                for (int j = 0; j <= 3; j++) {
                    for (int i = 0; i <= 2; i++) {
                        if (khub(j,i,bwm1[i]))
                        col[1][j] = R.color.green;
                    }
                    for (int i = 0; i <= 2; i++) {
                        if (bad(j,i,bwm1[i]))
                        col[1][j] = R.color.red;
                    }
                    if (col[0][j] != col[1][j]) {
                        // For dayTr 0.75, tr becomes {0.75, 0.25, 0}.
                        tr[0] = dayTr;
                        tr[1] = 1 - dayTr;
                    }
                }

                // Row 2 is filled only if the brj change falls within this day.
                if (brjTr < 1) {
                    int[] bwm2 = {brj2, wd2, day2};
                    for (int j = 0; j <= 3; j++){
                        for (int i = 0; i <= 2; i++) {
                            if (khub(j,i,bwm2[i]))
                            col[2][j] = R.color.green;
                        }
                        for (int i = 0; i <= 2; i++) {
                            if (bad(j,i,bwm2[i]))
                            col[2][j] = R.color.red;
                        }
                        if (col[1][j] != col[2][j]) {
                            // With dayTr 0.75 and brjTr 0.9, tr becomes {0.75, 0.15, 0.1}; without
                            // the first split it becomes {0.9, 0, 0.1}.
                            if (tr[0] == dayTr) {
                                tr[1] = brjTr - dayTr;
                                tr[2] = 1 - brjTr;
                            } else {
                                tr[0] = brjTr;
                                tr[2] = 1 - brjTr;
                            }
                        }
                    }
                }
            }

            if (tr[0] != brjTr &&
                    tr[0] + tr[1] != brjTr) {
            }

            if (tr[0] != dayTr &&
                    tr[0] + tr[1] != dayTr) {
            }
        }
    }
}
