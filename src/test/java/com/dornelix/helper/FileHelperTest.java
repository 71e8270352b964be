/*
 * Writes and reads a file named without a folder, so it sits in the working directory, first from
 * a string and then from a UTF-8 stream; the finally block deletes it even when an assertion
 * fails.
 */
package com.dornelix.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;

public class FileHelperTest {

	@Test
	public void bareFileNamesAreWrittenAndTextWithoutAMarkIsRead() throws Exception {
		File bare = new File("FileHelperTest.txt");
		try {
			FileHelper.writeFile(bare.getPath(), "plain text", null);
			assertEquals("plain text", FileHelper.readFile(bare.getPath()));
			FileHelper.writeStreamToFile(new ByteArrayInputStream("车纷享".getBytes("UTF-8")), bare.getPath());
			assertEquals("车纷享", FileHelper.readFile(bare.getPath()));
		} finally {
			bare.delete();
		}
	}
}
