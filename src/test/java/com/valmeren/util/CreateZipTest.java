/*
 * Builds a small tree, a.txt and sub/b.txt below a base folder, before each test and checks the
 * entry names of zips from the three generateZip forms. A list of paths stores each file under its
 * name alone; a base folder with relative names keeps the path below the base with a leading
 * slash; a base folder alone walks the whole tree. A target folder that does not exist must give
 * FileNotFoundException.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateZipTest {

    /**
     * The rule makes a new temporary folder for each test and deletes it afterwards, so zips from
     * different tests never meet.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File base;

    @Before
    public void makeFiles() throws IOException {
        base = folder.newFolder("base");
        new File(base, "sub").mkdir();
        Files.write(new File(base, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(base, "sub/b.txt").toPath(), "beta".getBytes());
    }

    /**
     * The names are sorted so the checks do not depend on the order in which entries were written.
     */
    private List<String> entries(String zipName) throws IOException {
        try (ZipFile zip = new ZipFile(new File(folder.getRoot(), zipName))) {
            List<String> names = zip.stream().map(e -> e.getName()).collect(Collectors.toList());
            Collections.sort(names);
            return names;
        }
    }

    @Test
    public void zipsFilesUnderTheirLastPathElement() throws IOException {
        String[] files = {base + "/a.txt", base + "/sub/b.txt"};
        // The last argument is the folder the zip is written to; the zip's own name is passed
        // separately.
        CreateZip.generateZip(files, "files.zip", folder.getRoot().getPath());
        assertEquals(List.of("a.txt", "b.txt"), entries("files.zip"));
    }

    @Test
    public void zipsFilesRelativeToTheBaseDirectory() throws IOException {
        String[] files = {"a.txt", "sub/b.txt"};
        CreateZip.generateZip(base.getPath(), files, "relative.zip", folder.getRoot().getPath());
        // Each name keeps its path below the base with a slash in front, so "sub/b.txt" becomes
        // "/sub/b.txt".
        assertEquals(List.of("/a.txt", "/sub/b.txt"), entries("relative.zip"));
    }

    @Test
    public void zipsTheWholeTreeBelowTheBaseDirectory() throws IOException {
        CreateZip.generateZip(base.getPath(), "tree.zip", folder.getRoot().getPath());
        assertEquals(List.of("/a.txt", "/sub/b.txt"), entries("tree.zip"));
        try (ZipFile zip = new ZipFile(new File(folder.getRoot(), "tree.zip"))) {
            // Reading the entry back shows the file's content is stored, not only its name.
            assertEquals("beta", new String(zip.getInputStream(zip.getEntry("/sub/b.txt")).readAllBytes()));
        }
    }

    @Test
    public void reportsAZipItCannotWrite() throws IOException {
        // This folder is never created, so both forms must fail when they open the zip file.
        String missing = new File(folder.getRoot(), "missing").getPath();
        try {
            CreateZip.generateZip(new String[] {base + "/a.txt"}, "files.zip", missing);
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            CreateZip.generateZip(base.getPath(), "tree.zip", missing);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void zipsTheFilesOfEachFolderGiven() throws IOException {
        // A folder among the relative names brings in the files below it, stored under their path
        // from the base.
        CreateZip.generateZip(base.getPath(), new String[] {"sub"}, "relative.zip", folder.getRoot().getPath());
        assertEquals(List.of("/sub/b.txt"), entries("relative.zip"));
        // A folder in the path list adds its files flat, by name alone, so sub/b.txt is stored as
        // "b.txt".
        CreateZip.generateZip(new String[] {base.getPath()}, "folders.zip", folder.getRoot().getPath());
        assertEquals(List.of("a.txt", "b.txt"), entries("folders.zip"));
    }
}
