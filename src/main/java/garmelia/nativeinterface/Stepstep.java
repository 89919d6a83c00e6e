package garmelia.nativeinterface;

/**
 * Declares the native entry points, which come from the library loaded through loadLibrary. All
 * except doEverything are package-private, so other packages reach them through Program and
 * Function. Function and block queries use the state that doInit sets up.
 */
public final class Stepstep {

    public static final int MODE_BLOCK = 0;
    public static final int MODE_INSN = 1;

    static native String doAnalysis();

    static native void addPredicates(int fctnum);

    static native void doInit(String directory, String streamfile, boolean compressed, int noloop, int loop);

    static native int getFunctionCount();

    static native long getFunctionStart(int i);

    static native long getFunctionEnd(int i);

    static native int getFunctionWeight(int i);

    static native int getFunctionLength(int i);

    /**
     * Blocks are addressed by their function's start address and a block index, matching how
     * Program.getBlock reads each field.
     */
    static native int getBlockCount(long fctnstart, long fctnend);

    static native long getBlockStart(long fctnstart, int b);

    static native long getBlockEnd(long fctnstart, int b);

    static native int getBlockWeight(long fctnstart, int b);

    static native int getBlockLength(long fctnstart, int b);

    static native String buildCfg(long fctnstart, long fctnend, int noloop, int loop, boolean disass);

    static native String writeDump(long fctnstart, long fctnend);

    static native String getOpName(long add);

    static native void switchToBlockMode();

    static native void switchToInsnMode();

    static native void release();


    /**
     * Wraps System.loadLibrary; it throws UnsatisfiedLinkError if the library cannot be found on
     * java.library.path.
     */
    static void loadLibrary(final String libname) {
        System.loadLibrary(libname);
    }


    static native void writeMemoryDump(String dir);


    /**
     * Public, unlike the other natives; the parameter order here differs from
     * Program.doEverything.
     */
    public native static void doEverything(String mdump, String stream, boolean compressed, boolean pexv2, int param1,
            int param2, boolean bpred, String outdir, boolean statistics, boolean removeFalse, boolean inline,
            int[] finlineParameters, boolean rescheduleSingleBlocks, boolean shift,
            int[] blockshiftParameters);
}
