/*
 * Checks how Parameters names its target folder from the options set, and that the YamlParameters
 * main writes a YAML file and then logs an error when reading it back.
 */
package garmelia.datastructures;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatastructuresTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void targetDirectoryNamesEveryOptionOfTheDump() {
		Parameters params = new Parameters();
		params.basename = "default-mibench-netw-dijkstra";
		// With no option set the name is only the basename.
		assertEquals("default-mibench-netw-dijkstra", params.getTargetDirectory());

		params.pexV2 = true;
		params.maxJumpLength = 16;
		params.maxLoopJumpLength = 48;
		params.loopOpt = true;
		params.bpred = true;
		params.removeFalseDdeps = true;
		params.doInline = true;
		params.doBlockshift = true;
		params.blockshifting_parameters[1] = 60;
		// Suffixes in order: _PE_16_48 from pexV2 and the two jump lengths, _LO, _BP, _NOFALSE,
		// then _INLINE with four values and _SHIFT with six, where 60 is the element set above.
		assertEquals("default-mibench-netw-dijkstra_PE_16_48_LO_BP_NOFALSE_INLINE_0_65535_25_0_SHIFT_10_60_80_5_25_0",
				params.getTargetDirectory());
	}

	@Test
	public void yamlParametersMainWritesItsParameters() throws Exception {
		File dir = tmp.newFolder("work");
		String out = runMain(dir, "garmelia.datastructures.YamlParameters", 60);
		String written = read(new File(dir, "c:\\temp\\test_min_2.yml"));
		// The Java literal \\\\ is two backslashes, the YAML escape for one backslash inside a
		// double-quoted string.
		assertTrue(written, written.startsWith("--- !garmelia.datastructures.YamlParameters\n"
				+ "path_dump_directory: \"c:\\\\temp\\\\\"\n"
				+ "path_target_directory: \"c:\\\\temptarget\\\\\"\n"));
		assertTrue(written, written.contains("path_compressed_stream_file: \"c:\\\\temp\\\\a.str\"\n"));
		assertTrue(written, written.contains("finline_kpi_insns_per_caller: 4711"));
		// JYaml 1.3 can't read back a quoted string that ends in a backslash
		assertTrue(out, out.contains("I am checking now c:\\temp"));
		assertTrue(out, out.contains("YamlException"));
	}
}
