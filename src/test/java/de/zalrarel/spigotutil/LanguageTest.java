/*
 * Checks Language from outside. Defaults from putDefault answer until loadLangFile reads the file,
 * and after that the file's entries win. safeDefaults writes the defaults into the file: with
 * false it keeps the file's entries, and with true it overwrites them.
 */
package de.zalrarel.spigotutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LanguageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void customMessagesFromTheFileWinAndDefaultsAreWrittenBeside() throws Exception {
		File file = folder.newFile("lang.yml");
		Files.write(file.toPath(), "greet: Moin!\n".getBytes(StandardCharsets.UTF_8));
		Language language = new Language(file);
		language.putDefault("greet", "Hello!");
		language.putDefault("bye", "Bye!");
		assertEquals("Hello!", language.getMessage("greet"));
		// A key with neither a default nor a file entry gives the empty string, not null.
		assertEquals("", language.getMessage("unknown"));

		assertTrue(language.loadLangFile());
		assertEquals("Moin!", language.getMessage("greet"));
		assertTrue(language.safeDefaults(false));
		// Only the missing key bye is appended, and greet keeps the file's value.
		assertEquals("greet: Moin!\nbye: Bye!\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals("Moin!", language.getMessage("greet"));

		// With true the defaults overwrite both the file and the loaded message, so a new Language
		// reading the file gets Hello! as well.
		assertTrue(language.safeDefaults(true));
		assertEquals("Hello!", language.getMessage("greet"));
		Language reloaded = new Language(file);
		assertTrue(reloaded.loadLangFile());
		assertEquals("Hello!", reloaded.getMessage("greet"));
	}

	@Test
	public void aMissingUnreadableOrUnwritableFileAnswersFalse() throws Exception {
		assertFalse(new Language(new File(folder.getRoot(), "missing.yml")).loadLangFile());
		File broken = folder.newFile("broken.yml");
		Files.write(broken.toPath(), "greet: [unclosed\n".getBytes(StandardCharsets.UTF_8));
		assertFalse(new Language(broken).loadLangFile());
		// A folder with the file's name cannot be written as a file, so saving fails.
		Language language = new Language(folder.newFolder("lang.yml"));
		language.putDefault("greet", "Hello!");
		assertFalse(language.safeDefaults(false));
	}
}
