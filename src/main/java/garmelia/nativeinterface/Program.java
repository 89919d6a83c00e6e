/*
 * Static Java front end to the native Stepstep methods. loadLibrary has to run first, and doInit
 * loads a benchmark's dump and stream before the function and block queries. Those queries
 * assemble Function and Block objects field by field from separate native getters: functions by
 * index, and blocks by their function's start address plus an index. Addresses are shown in bare
 * lowercase hex through convertToHex and read back through convertToDec. doEverything is the one
 * synchronized entry point, so only one such call runs at a time.
 */
package garmelia.nativeinterface;

import garmelia.benchmarks.Benchmark;

public final class Program {

    public static void loadLibrary(String dllname) {
        System.out.println("Lib laden: " + dllname);
        Stepstep.loadLibrary(dllname);
        System.out.println("Lib geladen.");
    }

    public static void main(String[] args) {


        System.out.println("ENDE");

    }

    public static void opcdemo() {
        // Steps 8 at a time from 0x4001f0 up to but not including 0x400268, which is 120 / 8 = 15
        // lookups.
        for (int i = 0x4001f0; i < 0x400268; i += 8) {
            System.out.println("OpCode-Name für " + convertToHex(i) + ": " + Stepstep.getOpName(i));
        }
    }


    public static void doInit(Benchmark b, int noloop, int loop) {
        String directory = b.getDumpdir();
        String streamfile = "";
        boolean compressed = false;
        // A non-empty compressed stream name is preferred, and the flag tells the native side
        // which format it receives.
        if (b.getStreamfile_compressed().length() > 0) {
            streamfile = b.getStreamfile_compressed();
            compressed = true;
        } else {
            streamfile = b.getStreamfile();
            compressed = false;
        }

        Stepstep.doInit(directory, streamfile, compressed, noloop, loop);
    }

    public static Function getFunction(int i) {
        Function f = new Function();
        f.id = i;
        // The id is kept as well because Function.addPredicates passes it to native code.
        f.start = Stepstep.getFunctionStart(i);
        f.end = Stepstep.getFunctionEnd(i);
        f.weight = Stepstep.getFunctionWeight(i);
        f.length = Stepstep.getFunctionLength(i);
        return f;
    }

    public static int getFunctionCount() {
        return Stepstep.getFunctionCount();
    }

    public static int getBlockCount(Function f) {
        return Stepstep.getBlockCount(f.start, f.end);
    }

    public static Block getBlock(Function f, int i) {
        Block b = new Block();
        // A block is identified by its function's start address and its index within that
        // function.
        b.start = Stepstep.getBlockStart(f.start, i);
        b.end = Stepstep.getBlockEnd(f.start, i);
        b.weight = Stepstep.getBlockWeight(f.start, i);
        b.length = Stepstep.getBlockLength(f.start, i);
        return b;
    }

    public static String buildCfg(long start, long end, int noloop, int loop, boolean disass) {
        return Stepstep.buildCfg(start, end, noloop, loop, disass);
    }

    /**
     * Hex without prefix: 4194800 becomes "4001f0"; convertToDec reverses this and throws
     * NumberFormatException on non-hex text.
     */
    public static String convertToHex(long add) {
        return Long.toString(add, 16);
    }

    public static long convertToDec(String add) {
        return Long.parseLong(add, 16);
    }

    public static String performAnalysis() {
        return Stepstep.doAnalysis();
    }


    public static void writeMemoryDump(String dir) {
        Stepstep.writeMemoryDump(dir);
    }

    /**
     * Synchronized on Program.class. The native signature takes inline and its parameters before
     * reschedule_single_blocks, so the arguments are reordered when passed on.
     */
    public static synchronized void doEverything(String mdump, String stream, boolean compressed, boolean pexv2,
            int param1, int param2, boolean bpred, String outdir, boolean statistics, boolean remove_false,
            boolean reschedule_single_blocks, boolean inline, int[] finline_parameters,
            boolean shift, int[] blockshift_parameteres) {
        Stepstep.doEverything(mdump, stream, compressed, pexv2, param1, param2, bpred, outdir, statistics, remove_false,
                inline, finline_parameters, reschedule_single_blocks, shift, blockshift_parameteres);
    }

    public static void release() {
        Stepstep.release();
    }
}
