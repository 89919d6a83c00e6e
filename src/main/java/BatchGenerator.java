/*
 * Prints a makefile-style "all:" target with one tab-indented shell line for each reference dump
 * that the repository knows, and silently skips names it cannot find.
 */
import java.util.ArrayList;

import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;

public class BatchGenerator {

	public static void main(String[] args) {
		BenchmarkRepository.setFilenames("mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml");
		StringBuffer sb = new StringBuffer();
		sb.append("all:\n");
		ArrayList<String> selectedDumps = BenchmarkRepository.getReferenceDumps();
		for (String basename : selectedDumps) {
			Benchmark dump = BenchmarkRepository.getDump(basename);
			if (dump != null) {
				String dir = dump.getDumpdir();
				// Maps the fixed network-share prefix to the home shortcut, then turns backslashes
				// into slashes so the path works in a shell.
				dir = dir.replace("\\\\203.0.113.10\\jdoe", "~");
				dir = dir.replace("\\", "/");
				String makejob = "all";
				if (dir.contains("spec")) {
					makejob = "simdump";
				}
				if (dir.contains("adpcm")) {
					makejob = "simdump";
				}
				if (dir.contains("gsm")) {
					makejob = "simdump";
				}
				makejob = "sim-fast";
				// Appends ".." straight after dir, so a dir ending in a slash names its parent,
				// e.g. "~/mibench/crc32/" gives "\tcd ~/mibench/crc32/.. && make sim-fast".
				sb.append("\tcd "+dir+".. && "+"make "+makejob+"\n");
			} else {
				dump = null;
			}
		}
		System.out.println(sb.toString());
	}

}
