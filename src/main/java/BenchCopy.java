/*
 * Copies each listed benchmark and its input from the repository into its own folder under a new
 * c:\gap_dump_<milliseconds> directory, one directory per run.
 */
import java.io.File;

import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;

/**
 * Hilfsklasse, um Benchmarks und ihre Eingaben zu kopieren.
 */
public class BenchCopy {
	
	public static void main(String[] args) {
		String[] basenames = new String[] {
				"default-mibench-auto-bitcount",
				"default-mibench-auto-qsort",
				"default-mibench-auto-susan-smoothing",
				"default-mibench-auto-susan-edges",
				"default-mibench-auto-susan-corners",
				
				"default-mibench-cons-jpeg-encode",
				"default-mibench-cons-jpeg-decode",
				
				"default-mibench-netw-dijkstra",

				"default-mibench-tele-adpcm-file-encode",
				"default-mibench-tele-adpcm-file-decode",
				"default-mibench-tele-crc32",
				"default-mibench-tele-gsm-encode",
				"default-mibench-tele-gsm-decode",

				"default-mibench-secu-rijndael-encode",
				"default-mibench-secu-rijndael-encode-nounroll",
				"default-mibench-secu-rijndael-decode",
				"default-mibench-secu-rijndael-decode-nounroll",
				"default-mibench-secu-sha",

				"default-mibench-offi-stringsearch",
		};
		
		BenchmarkRepository.setFilenames("kiwi3-mibench-tiny-dumps.yml", null, "\\\\fileserver.example\\jdoe\\benchmarks\\mibench_tiny\\");

		// Taken once, so every benchmark in a run shares one parent, e.g.
		// c:\gap_dump_12345\default-mibench-tele-crc32.
		long time = System.currentTimeMillis();
		for (String basename : basenames) {
			Benchmark bench = BenchmarkRepository.getDump(basename);

			// An unknown name stops the whole run; the benchmarks copied before it stay on disk.
			if (bench == null) {
				System.out.println("ERROR: Benchmark "+basename+" was not found!");
				return;
			}
			
			File benchmarkDirectory = new File("c:\\gap_dump_"+time+File.separator+basename);
			benchmarkDirectory.mkdirs();
			System.out.println("- Target directory: "+benchmarkDirectory);
			// A failure in copying is printed, and the loop goes on with the next benchmark.
			try {
				bench.copyBenchmark(benchmarkDirectory);
				bench.copyInput(benchmarkDirectory);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
