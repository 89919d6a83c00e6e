package garmelia;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds and drives the components on screen as a user does, and runs mains in child JVMs.
 */
public class TestSupport {

	/**
	 * Defaults to "stubs", relative to the working folder.
	 */
	public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));

	/** Every showing component of the given type that passes the test, in all windows. */
	public static <T extends Component> List<T> all(Class<T> type, Predicate<T> test) {
		List<T> result = new ArrayList<T>();
		for (Window w : Window.getWindows()) {
			// Hidden windows are skipped, so disposed dialogs are never found.
			if (w.isShowing()) {
				collect(w, type, test, result);
			}
		}
		return result;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> test, List<T> result) {
		if (type.isInstance(c) && test.test(type.cast(c))) {
			result.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, test, result);
			}
		}
	}

	/** Waits for the first showing component of that type that passes the test. */
	public static <T extends Component> T find(final Class<T> type, final Predicate<T> test) {
		return waitFor(() -> {
			// The search runs on the EDT, since the component tree is read there. waitFor retries
			// every 100 ms for up to 20 s.
			List<T> found = onEdt(() -> all(type, test));
			return found.isEmpty() ? null : found.get(0);
		}, 20000);
	}

	public static <T extends Component> T find(Class<T> type) {
		return find(type, c -> true);
	}

	/** A button, label or menu item by its text. */
	public static <T extends Component> T byText(Class<T> type, String text) {
		// Other component types yield null, which never equals the text.
		return find(type, c -> text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JLabel ? ((JLabel) c).getText() : null));
	}

	/** Clicks later on the EDT, so that a modal dialog it opens does not block the test. */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Clicks and waits until the click has been handled. */
	public static void clickAndWait(AbstractButton button) {
		// doClick runs on the EDT and this thread waits. A modal dialog opened by it would block
		// this thread until the dialog closes.
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	/** Types the text key by key into a field, as the keyboard does: pressed, typed, released. */
	public static void type(JTextComponent field, String text) {
		onEdt(() -> {
			field.requestFocusInWindow();
			for (char c : text.toCharArray()) {
				// Pressed and released carry the key code. KEY_TYPED must carry VK_UNDEFINED, or
				// AWT rejects the event.
				int key = KeyEvent.getExtendedKeyCodeForChar(c);
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, c));
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
						KeyEvent.VK_UNDEFINED, c));
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, c));
			}
			return null;
		});
	}

	public static void setText(JTextComponent field, String text) {
		onEdt(() -> {
			field.setText(text);
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> call) {
		try {
			// invokeAndWait throws when called on the EDT itself, so the call is made directly.
			if (SwingUtilities.isEventDispatchThread()) {
				return call.call();
			}
			final Object[] result = new Object[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = call.call();
				} catch (Exception e) {
					// invokeAndWait reports this wrapped in InvocationTargetException, which the
					// outer catch wraps again.
					throw new RuntimeException(e);
				}
			});
			@SuppressWarnings("unchecked")
			T t = (T) result[0];
			return t;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Polls until the call gives something other than null or false. */
	public static <T> T waitFor(Callable<T> call, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				T t = call.call();
				// null, FALSE and an exception all mean not ready yet.
				if (t != null && !Boolean.FALSE.equals(t)) {
					return t;
				}
			} catch (Exception e) {
				// not yet
			}
			// The deadline is checked after an attempt, so there is always at least one. fail
			// throws, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void disposeAll() {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				// Hidden windows are disposed too, so no window outlives the test.
				w.dispose();
			}
			return null;
		});
	}

	/**
	 * Copies the sample benchmarks into the folder and writes the dumps and reference
	 * files there under the given names, with the folder's absolute paths.
	 */
	public static File sampleData(File dir, String dumps, String reference) throws IOException {
		copyTree(new File(STUBS, "benchmarks").toPath(), new File(dir, "benchmarks").toPath());
		// The stub dumps use relative "benchmarks/" paths; every occurrence becomes absolute under
		// dir.
		String prefix = new File(dir, "benchmarks").getAbsolutePath() + "/";
		write(new File(dir, dumps), read(new File(STUBS, "mibench-tiny-dumps.yml")).replace("benchmarks/", prefix));
		write(new File(dir, reference), read(new File(STUBS, "complete-mibench-tiny-reference_dumps.yml")));
		return new File(dir, dumps);
	}

	public static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Files.walk lists a folder before its contents, so each directory exists before
				// its files are copied. Copying fails if a target already exists.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	public static void write(File f, String text) throws IOException {
		// getParentFile of a bare relative name is null, so the absolute form is used.
		f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A link under the given (relative) name in dir to the simulator stand-in. */
	public static void linkSimulator(File dir, String name) throws IOException {
		File link = new File(dir, name);
		link.getParentFile().mkdirs();
		// The target is absolute, so the link works from any folder. Creating it fails if the link
		// already exists.
		Files.createSymbolicLink(link.toPath(), new File(STUBS, "simalu.py").getAbsoluteFile().toPath());
	}

	/** Runs a main class in a child JVM working in dir; returns what it printed. */
	public static String runMain(File dir, String mainClass, long seconds, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// Lets the child load the same native libraries as the test JVM.
		command.add("-Djava.library.path=" + System.getProperty("native.dir"));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(java.util.Arrays.asList(args));
		// The output file sits next to dir, not inside it, so programs that list their working
		// folder do not see it.
		File out = new File(dir.getParentFile(), dir.getName() + ".out");
		// Output goes to a file, not a pipe, so a child that prints a lot cannot stall on a full
		// pipe. stderr is merged into it.
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(out).start();
		if (!p.waitFor(seconds, TimeUnit.SECONDS)) {
			// The child is killed, and its output so far goes into the failure message.
			p.destroyForcibly();
			fail(mainClass + " did not end:\n" + read(out));
		}
		return read(out);
	}
}
