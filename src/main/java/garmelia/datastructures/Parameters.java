/*
 * Mutable bundle of the switches and numbers for one optimisation run, with public fields that
 * callers read and write directly. getTargetDirectory builds an output directory name from the
 * basename and each enabled option. clone produces an independent copy of the arrays but shares
 * the File and Benchmark references.
 */
package garmelia.datastructures;

import java.io.File;

import garmelia.benchmarks.Benchmark;

public class Parameters
{

    public boolean removeFalseDdeps=false;
    public boolean doInline=false;
    public boolean doBlockshift=false;
    /**
     * getTargetDirectory writes all four values, in index order, into the "_INLINE_" suffix.
     */
    public int[] function_inline_parameters = {0, 65535, 25, 0};
    /**
     * All six values, in index order, go into the "_SHIFT_" suffix.
     */
    public int[] blockshifting_parameters = {10, 50, 80, 5, 25, 0};

    public boolean reschedule_single_blocks=false;

    public boolean cycle_limit=false;
    public boolean executed_instructions;

    /**
     * Field by field copy. The inline array is newly allocated, while the blockshifting values are
     * copied into the new object's own default array of length six. workingDirectory and
     * dumpobject are shared, not copied, and duration is left at 0.
     */
    @Override
    public Parameters clone() {
        Parameters result=new Parameters();
        result.basename=this.basename;
        result.loopOpt=this.loopOpt;
        result.pexV2=this.pexV2;
        result.maxJumpLength=this.maxJumpLength;
        result.maxLoopJumpLength=this.maxLoopJumpLength;
        result.bpred=this.bpred;
        result.dump=this.dump;
        result.stream=this.stream;
        result.outdir=this.outdir;
        result.workingDirectory=this.workingDirectory;
        result.is_init=this.is_init;
        result.statistics=this.statistics;
        result.dumpobject=this.dumpobject;
        result.multilayer=this.multilayer;
        result.cycle_limit=this.cycle_limit;
        result.executed_instructions=this.executed_instructions;
        result.removeFalseDdeps=removeFalseDdeps;
        result.doInline=this.doInline;
        result.doBlockshift=this.doBlockshift;
        result.function_inline_parameters=new int[function_inline_parameters.length];

        for (int i=0;i<function_inline_parameters.length;i++) {
            result.function_inline_parameters[i]=this.function_inline_parameters[i];
        }
        result.reschedule_single_blocks=this.reschedule_single_blocks;

        for (int i=0;i<blockshifting_parameters.length;i++) {
            result.blockshifting_parameters[i]=this.blockshifting_parameters[i];
        }
        return result;
    }
    public String basename = "";
    public boolean loopOpt = false;
    public boolean pexV2 = false;
    public int maxJumpLength = 20;
    public int maxLoopJumpLength = 20;
    public boolean bpred = false;
    public String dump = "";
    public String stream = "";

    /**
     * Suffixes are appended in a fixed order: PE, LO, BP, NOFALSE, INLINE, SHIFT. For basename
     * "gzip" with pexV2 at 20/20 and loopOpt, the result is "gzip_PE_20_20_LO".
     */
    public String getTargetDirectory() {
        String result=basename;

        if (pexV2) {
            result+="_PE_"+maxJumpLength+"_"+maxLoopJumpLength;
        }
        if (loopOpt) {
            result+="_LO";
        }
        if (bpred) {
            result+="_BP";
        }
        if (removeFalseDdeps) {
            result+="_NOFALSE";
        }
        if (doInline) {
            result+="_INLINE_"+function_inline_parameters[0]+"_"+function_inline_parameters[1]+"_"+
                    function_inline_parameters[2]+"_"+function_inline_parameters[3];
        }
        if (doBlockshift) {
            result+="_SHIFT_"+blockshifting_parameters[0]+"_"+blockshifting_parameters[1]+"_"+
                    blockshifting_parameters[2]+"_"+blockshifting_parameters[3]+"_"+blockshifting_parameters[4]+"_"+blockshifting_parameters[5];

        }
        return result;
    }

    public String outdir = "";
    public File workingDirectory = null;
    public boolean is_init = false;
    public long duration=0;
    public boolean statistics;
    public Benchmark dumpobject = null;
    public boolean multilayer = false;
}
