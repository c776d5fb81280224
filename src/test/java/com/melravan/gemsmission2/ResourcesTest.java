/*
 * Scans each .java file under src/main/java, except R.java, for R.type.name references. It then
 * checks that each reference resolves, through the packaged resources, to the same id that the
 * generated R class holds.
 */
package com.melravan.gemsmission2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Every R field that the code names is in the packaged resources under the id R.java gives it. */
	@Test
	public void packagedIdsMatchRJava() throws Exception {
		TreeSet<String> used = new TreeSet<>();
		// \b stops a match inside a longer identifier that ends in R.
		Pattern reference = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
		List<Path> sources;
		// The path is relative, so the test must run from the module directory.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			sources = files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("R.java")).collect(Collectors.toList());
		}
		for (Path source : sources) {
			Matcher m = reference.matcher(new String(Files.readAllBytes(source), "UTF-8"));
			while (m.find())
				used.add(m.group(1) + "/" + m.group(2));
		}
		// More than 40 distinct references shows the walk really found the sources; an empty set
		// would pass the loop below unchecked.
		assertTrue(used.size() > 40);

		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (String name : used) {
			String[] typeAndName = name.split("/");
			// Loads the nested class, such as R$drawable, by name and reads its static int field.
			int expected = Class.forName(R.class.getName() + "$" + typeAndName[0]).getField(typeAndName[1]).getInt(null);
			assertEquals(name, expected, resources.getIdentifier(typeAndName[1], typeAndName[0], "com.melravan.gemsmission2"));
		}
	}
}
