/*
 * Holds the file paths that describe one benchmark: the dump directory, the stream file with its
 * compressed and gzip variants, the input files, stdin, and the reference and generated output
 * lists. Instances are filled through the setters, for example by the YAML decoding in
 * BenchmarkRepository. setBenchmarkBasepath then turns the ".\" relative prefixes into a real base
 * path. copyBenchmark and copyInput copy the benchmark's files into a target directory. When no
 * compressed or gzip stream path was set, the getters look for a matching file on disk.
 */
package garmelia.benchmarks;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

import shared.FileCopy;

public class  Benchmark {
    Logger log=Logger.getLogger(Benchmark.class);

    @Override
    public String toString() {
        // Benchmarks are shown by basename alone, so lists and combo boxes display only that name.
        return getBasename();
    }

    public String getDumpdir() {
        return dumpdir;
    }
    /**
     * Starts empty rather than null because setBenchmarkBasepath calls isEmpty on it without a
     * null check.
     */
    private String dumpdir="";

    /**
     * An empty string means unset; in that case the compressed and gzip getters probe the file
     * system instead of returning the field.
     */
    private String streamfile="";
    private String streamfile_compressed="";
    private String streamfile_gzip="";

    /**
     * Adds the platform separator if it is missing, so "dumps" becomes "dumps\" on Windows; a null
     * value is stored unchanged.
     */
    public void setDumpdir(String dumpdir) {
        if (dumpdir!=null) {
            if (!dumpdir.endsWith(File.separator)) {
                dumpdir=dumpdir+File.separator;
            }
        }
        this.dumpdir = dumpdir;
    }

    public String getStreamfile() {
        return streamfile;
    }

    public void setStreamfile(String streamfile) {
        this.streamfile = streamfile;
    }

    public String getBasename() {
        return basename;
    }

    public void setBasename(String basename) {
        this.basename = basename;
    }
    private String basename="";
    /**
     * Null means there is no single input file, and copyInput then skips it.
     */
    private String input=null;
    private ArrayList<String> input_files=new ArrayList<String>();

    private String stdin=null;

    /**
     * Only stored and read through its accessors in this class.
     */
    private int executed_instructions_ref=0;
    private ArrayList<String> output_files_reference=new ArrayList<String>();
    private ArrayList<String> output_files_generated=new ArrayList<String>();

    /**
     * Uses the same four fields as equals, so equal benchmarks hash alike; the file lists and
     * stdin affect neither method.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 23 * hash + (this.dumpdir != null ? this.dumpdir.hashCode() : 0);
        hash = 23 * hash + (this.streamfile != null ? this.streamfile.hashCode() : 0);
        hash = 23 * hash + (this.basename != null ? this.basename.hashCode() : 0);
        hash = 23 * hash + (this.input != null ? this.input.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Benchmark other = (Benchmark) obj;
        return Objects.equals(dumpdir, other.dumpdir) && Objects.equals(streamfile, other.streamfile)
                && Objects.equals(basename, other.basename) && Objects.equals(input, other.input);
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * Copies each regular file in the dump directory whose name contains "hex" into the target
     * directory, keeping its name; subdirectories are skipped. listFiles returns null when the
     * path is not a readable directory, which is turned into an IOException here. Unlike
     * copyInput, this method does not create the target directory.
     */
    public void copyBenchmark(File targetDirectory) throws IOException {
        String dump_dir=getDumpdir();
        File[] items=new File(dump_dir).listFiles();
        if (items==null) {
            throw new IOException(dump_dir+" is not a directory!");
        }
        for (File item : items) {
            if (item.isFile()) {
                if (item.getName().contains("hex"))  {
                    File to=new File(targetDirectory.getAbsolutePath()+File.separator+item.getName());
                    FileCopy.copy(item, to);
                }

            }

        }

    }

    /**
     * Copies the single input, each entry of input_files and the stdin file, in that order, into
     * the target directory by bare file name. mkdir creates only the last directory level, so the
     * parent must already exist. Sources with the same file name map to the same target path.
     */
    public void copyInput(File targetDirectory) throws IOException {


        if (getInput()!=null) {
            String filename=new File(getInput()).getName();
            File from=new File(getInput());
            targetDirectory.mkdir();
            File to=new File(targetDirectory.getAbsolutePath()+File.separator+filename);
            FileCopy.copy(from, to);
        }
        for (String item : getInput_files()) {
            String filename=new File(item).getName();
            File from=new File(item);
            targetDirectory.mkdir();
            File to=new File(targetDirectory.getAbsolutePath()+File.separator+filename);
            FileCopy.copy(from, to);
        }
        if (getStdin()!=null) {
            String filename=new File(getStdin()).getName();
            File from=new File(getStdin());
            targetDirectory.mkdir();
            File to=new File(targetDirectory.getAbsolutePath()+File.separator+filename);
            FileCopy.copy(from, to);
        }

        // The gzip stream is unpacked, not copied, so the target keeps the ".gz" name but holds
        // plain text. Every line is ended with CRLF whatever the source used.
        if (!getStreamfile_gzip().equals("")) {
            File sourceFile=new File(getStreamfile_gzip());
            File targetFile=new File(targetDirectory.getAbsolutePath()+File.separator+sourceFile.getName());

            try (BufferedReader bis = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream( new FileInputStream(sourceFile))));
                    BufferedWriter bos = new BufferedWriter(new FileWriter(targetFile))) {

                int read = 0;

                // only the first 100000 lines of the unpacked stream are copied
                while (bis.ready()&&read<100000) {
                    bos.append(bis.readLine()+"\r\n");
                    read++;
                }
            }
        }

    }

    public ArrayList<String> getInput_files() {
        return input_files;
    }

    public void setInput_files(ArrayList<String> input_files) {
        this.input_files = input_files;
    }


    /**
     * A value that was set explicitly wins. Otherwise the stream path with a trailing "c" is
     * tried, so "run.str" leads to "run.strc". If that file is absent, the result is "".
     */
    public String getStreamfile_compressed() {
        if (!streamfile_compressed.equals("")) {
            return streamfile_compressed;
        } else {
            if (new File(getStreamfile()+"c").exists()) {
                return getStreamfile()+"c";
            } else {
                return "";
            }
        }
    }

    public void setStreamfile_compressed(String streamfile_compressed) {
        this.streamfile_compressed = streamfile_compressed;
    }

    /**
     * Prints the main fields to stdout for inspection; stdin and the output lists are not printed.
     */
    void plot() {
        System.out.println("basename: "+getBasename());
        System.out.println("dumpdir: "+getDumpdir());
        System.out.println("streamfile: "+getStreamfile());
        System.out.println("streamfile compressed: "+getStreamfile_compressed());
        System.out.println("input_files: "+getInput_files().toString());
    }

    public String getStdin() {
        return stdin;
    }

    public void setStdin(String stdin) {
        this.stdin = stdin;
    }

    /**
     * Tries three sources in turn: the explicit value, then the stream path plus ".gz", then the
     * compressed name with its last character swapped for ".gz" ("run.strc" gives "run.str.gz").
     * When no compressed file exists, substring on "" throws, and the catch returns "".
     */
    public String getStreamfile_gzip() {
        if (!streamfile_gzip.equals("")) {
            return streamfile_gzip;
        } else {
            try {
                String filename=getStreamfile()+".gz";
                if (new File(filename).exists()) {
                    return filename;
                }
                filename=getStreamfile_compressed().substring(0,getStreamfile_compressed().length()-1)+".gz";
                if (new File(filename).exists()) {
                    return filename;
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }
    }

    public void setStreamfile_gzip(String streamfile_gzip) {
        this.streamfile_gzip = streamfile_gzip;
    }


    public int getExecuted_instructions_ref() {
        return executed_instructions_ref;
    }

    public void setExecuted_instructions_ref(int executed_instructions_ref) {
        this.executed_instructions_ref = executed_instructions_ref;
    }

    /**
     * Replaces every ".\" in each non-empty path with the given base path, so ".\dumps\x" with
     * "D:\bench\" becomes "D:\bench\dumps\x". The stream file is rewritten before the compressed
     * and gzip paths because their getters derive probe names from it. A probed name is then
     * stored as an explicit value. The lists are replaced with new lists rather than edited in
     * place, and the generated outputs are left as they are.
     */
    void setBenchmarkBasepath(String path) {
        if (!getDumpdir().isEmpty()) {
            setDumpdir(getDumpdir().replace(".\\",path));
        }
        if (getInput()!=null && !getInput().isEmpty()) {
            setInput(getInput().replace(".\\",path));
        }
        if (getStdin()!=null && !getStdin().isEmpty()) {
            setStdin(getStdin().replace(".\\",path));
        }
        if (getStreamfile()!=null && !getStreamfile().isEmpty()) {
            setStreamfile(getStreamfile().replace(".\\",path));
        }
        if (getStreamfile_compressed()!=null && !getStreamfile_compressed().isEmpty()) {
            setStreamfile_compressed(getStreamfile_compressed().replace(".\\",path));
        }
        if (getStreamfile_gzip()!=null && !getStreamfile_gzip().isEmpty()) {
            setStreamfile_gzip(getStreamfile_gzip().replace(".\\",path));
        }
        if (!getInput_files().isEmpty()) {
            ArrayList<String> inputs = new ArrayList<String>();
            for (String my_input : getInput_files()) {
                inputs.add(my_input.replace(".\\", path));
            }
            setInput_files(inputs);
        }
        if (!getOutput_files_reference().isEmpty()) {
            ArrayList<String> items = getOutput_files_reference();
            ArrayList<String> new_items= new ArrayList<String>();

            for (String item : items) {
                // Logs each rewritten reference path to stdout as "Changed REF old to new".
                System.out.print("Changed REF "+item);
                item = item.replace(".\\", path);

                new_items.add(item);
                System.out.println(" to "+item);
            }
            setOutput_files_reference(new_items);
        }
    }

    public ArrayList<String> getOutput_files_reference() {
        return output_files_reference;
    }

    public void setOutput_files_reference(ArrayList<String> output_files_reference) {
        this.output_files_reference = output_files_reference;
    }

    public ArrayList<String> getOutput_files_generated() {
        return output_files_generated;
    }

    public void setOutput_files_generated(ArrayList<String> output_files_generated) {
        this.output_files_generated = output_files_generated;
    }
}
