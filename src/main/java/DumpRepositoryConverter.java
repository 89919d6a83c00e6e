/*
 * Reads dumps.yml as a stream of YAML lists of Benchmark objects and prints each entry of the last
 * list that was read.
 */
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ho.yaml.YamlDecoder;

import garmelia.benchmarks.Benchmark;

public class DumpRepositoryConverter {

	public static void main(String[] args) {
		ArrayList<Benchmark> al = new ArrayList<>();
		File file = new File("dumps.yml");
		YamlDecoder dec = null;
		try {
			dec = new YamlDecoder(new FileReader(file));
			// The loop ends only through an exception: EOFException marks the end of the stream,
			// and each read replaces al, so earlier lists are dropped.
			while (true) {
				al = (ArrayList<Benchmark>)dec.readObjectOfType(ArrayList.class);
			}
		} catch (EOFException e) {
			System.out.println("Finished reading stream.");
		} catch (FileNotFoundException ex) {
			// If the file is missing, al stays empty and nothing is printed.
			Logger.getLogger(DumpRepositoryConverter.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			if (dec != null) {
				dec.close();
			}
		}
		
		for (Benchmark item : al) {
			System.out.println(item);
		}
		
	}
	
}
