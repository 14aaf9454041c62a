/*
 * Mutable int holder that MA6 methods fill through their arguments.
 */
package info.eldedor.taqwim;

public class Ntgr {
    public int val;

    public Ntgr(int x) {
        val = x;
    }
}
