/*
 * Decodes each YAML document of a fixed parameters file as a HashMap and prints it, stopping when
 * the decoder throws an EOFException.
 */
package garmelia;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.ho.yaml.YamlDecoder;

import garmelia.benchmarks.BenchmarkRepository;

/**
 * Kleine Klasse zum Testen kleiner Klassen
 */
public class Test {

	public static void main(String[] args) {
		File file = new File("C:\\dumps-2009-05-06-16-10\\struct-treedemo\\parameters.yml");
		YamlDecoder dec = null;
		HashMap map = new HashMap();
		try {
			dec = new YamlDecoder(new FileReader(file));
			// Only an exception leaves this loop; EOFException counts as the normal end, and the
			// count then logged is the size of the last map read, not a total.
			while (true) {
				map = dec.readObjectOfType(HashMap.class);
				System.out.println(map);
			}
		} catch (EOFException e) {
			Logger.getLogger(BenchmarkRepository.class).info(
					"Dumps wurden eingelesen, " + map.size() + " items found.");
		} catch (FileNotFoundException ex) {
			Logger.getLogger(BenchmarkRepository.class).error(
					"Fehler beim Dumps einlesen...", ex);
		} finally {
			if (dec != null)
				dec.close();
		}

	}
}
