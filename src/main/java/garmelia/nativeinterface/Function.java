package garmelia.nativeinterface;

/**
 * Program.getFunction fills the fields and the id from native getters. The native calls here use
 * either the id or the start and end range. Ordering puts heavier functions first.
 */
public class Function extends Container implements Comparable {

    public int id = -1;







    public void addPredicates() {
        Stepstep.addPredicates(id);
    }

    public int getBlockCount() {
        return 0;
    }

    public Block getBlock(int i) {
        return new Block();
    }

    @Override
    public String toString() {
        int cpi = getEpI();
        return "Function #" + id + " " + Program.convertToHex(start)
                + " => " + Program.convertToHex(end) + " ["
                + weight + "/" + length + " = " + cpi + " exe/ins]";
    }



    public String buildCfg(int mode, int noloop, int loop, boolean disass) {
        return Stepstep.buildCfg(start, end, noloop, loop, disass);
    }

    public String writeDump(int mode) {
        return Stepstep.writeDump(start, end);
    }

    /**
     * Average weight per instruction, rounded: weight 25 and length 10 give 2.5, which rounds to
     * 3. Length 0 gives 0, so no division by zero occurs.
     */
    public int getEpI() {
        if (length == 0)
            return 0;
        return (int) Math.round((double) weight / length);
    }



    /**
     * Compares the other object's weight against this one, so sorting is by descending weight; a
     * non-Function compares as equal.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Function) {
            Function f1 = (Function) o;
            return Double.compare(f1.weight, weight);
        }
        return 0;
    }
}
