/*
 * Checks that UnZip writes each entry, including one inside a subfolder, under the target folder,
 * and returns false for an entry whose name climbs out of it. zip() builds a temporary archive
 * whose entries contain their own names as bytes, so an extracted file's content can be compared
 * with its name.
 */
package com.dornelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VersionUpdateSeriveTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private String zip(String... entries) throws Exception {
		File file = temp.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes());
			}
		}
		return file.getPath();
	}

	@Test
	public void unZipKeepsEntriesInsideTheirFolder() throws Exception {
		String target = temp.newFolder("scene").getPath() + "/";
		assertTrue(VersionUpdateSerive.UnZip(zip("01.png", "sub/02.png"), target));
		assertEquals("sub/02.png", new String(java.nio.file.Files.readAllBytes(new File(target, "sub/02.png").toPath())));

		String other = temp.newFolder("other").getPath() + "/";
		assertFalse(VersionUpdateSerive.UnZip(zip("../escaped.txt"), other));
		// escaped.txt would land in the temporary root, the parent of other; its absence shows
		// nothing was written outside.
		assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
	}
}
