/*
 * Checks two helpers behind the cache line of the more tab: MoreFragment's size text formatter,
 * and Utility's recursive size and delete over a folder tree built in a temporary folder.
 */
package com.dorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorralin.fragment.MoreFragment;
import com.dorralin.utils.Utility;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the cache line of the more tab: size units, folder size and emptying. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
	/**
	 * Gives each test a fresh folder, which JUnit removes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileSizeUnits() {
		// The activity is built but not created, so no layout or network load runs; formatFileSize
		// needs only the instance.
		MoreFragment more = Robolectric.buildActivity(MoreFragment.class).get();
		// Zero has its own one-decimal form, while every other size keeps two decimals.
		assertEquals("0.0B", more.formatFileSize(0));
		assertEquals("1.00B", more.formatFileSize(1));
		assertEquals("1023.00B", more.formatFileSize(1023));
		assertEquals("1.00K", more.formatFileSize(1024));
		assertEquals("1.50K", more.formatFileSize(1536));
		// 1048575 bytes is one byte short of a megabyte, so it stays in K and 1023.999 rounds up
		// to 1024.00.
		assertEquals("1024.00K", more.formatFileSize(1048575));
		assertEquals("1.00M", more.formatFileSize(1048576));
		assertEquals("1.00G", more.formatFileSize(1073741824));
		assertEquals("3.00G", more.formatFileSize(3L * 1073741824));
	}

	@Test
	public void sizeAndDeleteOverNestedFolders() throws Exception {
		File root = tmp.newFolder("cache"), deep = new File(root, "a/b");
		deep.mkdirs();
		new File(root, "empty").mkdirs();
		Files.write(new File(root, "x.png").toPath(), new byte[10]);
		Files.write(new File(root, "a/y.png").toPath(), new byte[20]);
		File z = new File(deep, "z.png");
		Files.write(z.toPath(), new byte[30]);
		// 10 + 20 + 30 bytes spread over three levels give 60, and the empty folder adds nothing.
		assertEquals(60, Utility.getFileSize(root));
		assertEquals(30, Utility.getFileSize(z));
		assertEquals(0, Utility.getFileSize(new File(root, "missing")));
		assertEquals(0, Utility.getFileSize(null));
		Utility.deleteFile(z);
		assertFalse(z.exists());
		// Deleting z leaves x and y, so the size is 10 + 20 = 30.
		assertEquals(30, Utility.getFileSize(root));
		Utility.deleteFile(root);
		Utility.deleteFile(new File(root, "missing"));
		Utility.deleteFile(null);
		// Deleting a folder empties it but keeps the folder itself, and a missing file or null is
		// ignored.
		assertTrue(root.isDirectory());
		assertEquals(0, root.listFiles().length);
	}
}
