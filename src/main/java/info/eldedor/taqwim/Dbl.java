/*
 * Mutable double holder that MA6 methods fill through their arguments.
 */
package info.eldedor.taqwim;

public class Dbl {
    public double val;

    public Dbl(double d) {
        val = d;
    }
}
