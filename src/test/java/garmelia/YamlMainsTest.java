/*
 * Runs two command-line mains in a fresh work folder and checks their console output. The dump
 * repository converter must list both benchmarks of the sample dumps.yml once it has finished
 * reading, and garmelia.Test must print the map read from a parameters file.
 */
package garmelia;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class YamlMainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dumpRepositoryConverterPrintsTheBenchmarksOfDumpsYml() throws Exception {
		File dir = tmp.newFolder("work");
		sampleData(dir, "dumps.yml", "reference.yml");
		String out = runMain(dir, "DumpRepositoryConverter", 60);
		assertTrue(out, out.contains("Finished reading stream.\n"
				+ "default-mibench-netw-dijkstra\ndefault-mibench-offi-stringsearch\n"));
	}

	@Test
	public void testMainPrintsTheMapsOfItsParametersFile() throws Exception {
		File dir = tmp.newFolder("work");
		// The path string is passed to File as given, so the file lands under the work folder that
		// runMain also receives; it holds two keys.
		write(new File(dir, "C:\\dumps-2009-05-06-16-10\\struct-treedemo\\parameters.yml"),
				"do_pex: true\npex_max_length: 16\n");
		String out = runMain(dir, "garmelia.Test", 60);
		// The map's printed key order isn't fixed, so either order is accepted.
		assertTrue(out, out.contains("{do_pex=true, pex_max_length=16}") || out.contains("{pex_max_length=16, do_pex=true}"));
		assertTrue(out, out.contains("Dumps wurden eingelesen, 2 items found."));
	}
}
