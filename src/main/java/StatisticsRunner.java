/**
 * Entry point whose main always throws an Exception straight away.
 */
public class StatisticsRunner {

	public static void main(String[] args) throws Exception {
		throw new Exception("Nicht implementiert!");
	}
}
