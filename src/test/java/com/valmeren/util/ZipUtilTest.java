/*
 * Tests ZipUtil against a small tree that is zipped before each test. The tests cover a full round
 * trip, extraction of entries under a name prefix, entry names that use backslashes, and the
 * logging of each extracted file as a child of an XML node. The TemporaryFolder rule gives every
 * test a fresh root, so the "target" folder each test creates does not clash with another test's.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valmeren.xml.nom.Document;
import com.valmeren.xml.nom.Node;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File zip;

    @Before
    public void zipAFolder() throws IOException {
        File source = folder.newFolder("source");
        new File(source, "docs").mkdir();
        Files.write(new File(source, "docs/a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(source, "docs/b.txt").toPath(), "beta".getBytes());
        Files.write(new File(source, "top.txt").toPath(), "top".getBytes());
        // The "out" folder does not exist yet, so compress has to create the archive's parent
        // directory.
        zip = new File(folder.getRoot(), "out/archive.zip");
        new ZipUtil().compress(source.getPath(), zip.getPath());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void uncompressesWhatItCompressed() throws IOException {
        File target = folder.newFolder("target");
        // The target is passed with a trailing separator. Each entry is expected to land at its
        // relative path below it.
        new ZipUtil().uncompress(zip.getPath(), target.getPath() + "/");
        assertEquals("alpha", read(new File(target, "docs/a.txt")));
        assertEquals("beta", read(new File(target, "docs/b.txt")));
        assertEquals("top", read(new File(target, "top.txt")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void uncompressRejectsAMissingArchive() throws IOException {
        // A missing archive must be reported as IllegalArgumentException, not as an IOException.
        new ZipUtil().uncompress(new File(folder.getRoot(), "none.zip").getPath(), folder.getRoot().getPath());
    }

    @Test
    public void extractsEveryFileOfAFolderPrefix() throws IOException {
        File target = folder.newFolder("target");
        // With the prefix "docs", matching entries keep their relative path under the target.
        // top.txt lies outside the prefix and is not written.
        new ZipUtil().extractFile(zip.getPath(), "docs", target.getPath());
        assertEquals("alpha", read(new File(target, "docs/a.txt")));
        assertEquals("beta", read(new File(target, "docs/b.txt")));
        assertFalse(new File(target, "top.txt").exists());
    }

    @Test
    public void extractsEntriesNamedWithBackslashesIntoFolders() throws IOException {
        File windowsZip = new File(folder.getRoot(), "windows.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(windowsZip.toPath()))) {
            // The entry name uses a backslash separator. extractFile is expected to turn it into a
            // "docs" subfolder rather than into a single file whose name contains a backslash.
            out.putNextEntry(new ZipEntry("docs\\a.txt"));
            out.write("alpha".getBytes());
        }
        File target = folder.newFolder("target");
        new ZipUtil().extractFile(windowsZip.getPath(), "docs", target.getPath());
        assertEquals("alpha", read(new File(target, "docs/a.txt")));
    }

    @Test
    public void logsEachExtractedFileUnderTheNode() throws Exception {
        File log = folder.newFile("log.xml");
        Files.write(log.toPath(), "<log/>".getBytes());
        // Document.load returns an int handle to the root node, and the Node static methods take
        // that handle.
        int root = new Document().load(log.getPath());
        File target = folder.newFolder("target");
        // With the prefix "/docs", the files are written flat into the target (a.txt, not
        // docs/a.txt). The second call extracts only b.txt, over the copy that already exists.
        new ZipUtil().extractEntry(zip.getPath(), "/docs", target.getPath(), root);
        assertEquals("alpha", read(new File(target, "a.txt")));
        assertEquals("beta", read(new File(target, "b.txt")));
        new ZipUtil().extractEntry(zip.getPath(), "docs/b.txt", target.getPath(), root);

        // Three children: a.txt and b.txt from the first call, plus b.txt again from the second.
        assertEquals(3, Node.getNumChildren(root));
        assertEquals("file", Node.getName(Node.getFirstChild(root)));
        // Saves the node tree back to the log file so that the logged attributes can be checked as
        // text.
        Node.writeToFile(root, root, log.getPath(), 0);
        String written = read(log);
        assertTrue(written, written.contains("path=\"" + new File(target, "a.txt").getCanonicalPath() + "\""));
        assertTrue(written, written.contains("timestamp=\"" + new File(target, "a.txt").lastModified() + "\""));
        // b.txt is the only file that is written over an existing copy, and the log must record an
        // overwrite.
        assertTrue(written, written.contains("overwrite=\"true\""));
    }
}
