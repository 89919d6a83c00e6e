/*
 * Checks that a loaded benchmark's dumpdir has its leading .\ marker replaced by the base path
 * given to setFilenames, or by nothing when no base is given, and ends with the platform
 * separator.
 */
package garmelia.benchmarks;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BenchmarkRepositoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theBasePathTakesThePlaceOfTheRelativeMarkerOnEveryLoad() throws Exception {
		File dumps = tmp.newFile("dumps.yml");
		// One benchmark whose dumpdir starts with the relative marker .\ followed by dump.
		write(dumps, "--- \n- !garmelia.benchmarks.Benchmark\n  basename: dijkstra\n  dumpdir: .\\dump\n");
		File reference = tmp.newFile("reference.yml");
		write(reference, "--- \n- dijkstra\n");
		// the first load is done, so getDump reads what setFilenames has loaded
		BenchmarkRepository.getDumpCount();

		BenchmarkRepository.setFilenames(dumps.getPath(), reference.getPath(), "base");
		// .\dump with base "base" becomes base\dump plus the separator; the three-argument form
		// needs no reloadDumps for this.
		assertEquals("base\\dump" + File.separator, BenchmarkRepository.getDump("dijkstra").getDumpdir());

		BenchmarkRepository.setFilenames(dumps.getPath(), reference.getPath());
		// The two-argument form is followed by an explicit reload before the new path shows.
		BenchmarkRepository.reloadDumps();
		assertEquals("dump" + File.separator, BenchmarkRepository.getDump("dijkstra").getDumpdir());
	}
}
