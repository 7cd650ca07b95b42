/*
 * Tests the XML API on real files in a JUnit temporary folder: loading a missing file must throw
 * XMLException, and a loaded tree is searched with Find path patterns, emptied with Node.delete,
 * given a new element, written back and reloaded to check the write.
 */
package com.valmeren.xml.nom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NomTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(expected = XMLException.class)
    public void loadOfAMissingFileFails() throws XMLException {
        new Document().load(new File(folder.getRoot(), "missing.xml").getPath());
    }

    @Test
    public void findsPathsFromTheNodeOrBelowIt() throws Exception {
        File file = folder.newFile("tree.xml");
        Files.write(file.toPath(), "<a>\n  <b><c>1</c></b>\n  <b><d>2</d></b>\n</a>".getBytes());
        int root = new Document().load(file.getPath());
        // Only the two b elements are expected as children, so the whitespace text between them is
        // not counted.
        assertEquals(2, Node.getNumChildren(root));
        assertEquals("2", Node.getData(Find.firstMatch(root, "<a><b><d>")));
        // Without a leading ? the pattern must begin at the root's own tag, and 0 stands for no
        // match.
        assertEquals(0, Find.firstMatch(root, "<b><d>"));
        // The leading ? lets the match start below the root.
        assertEquals("2", Node.getData(Find.firstMatch(root, "?<b><d>")));
        assertEquals(16, Node.getType(Node.getFirstChild(Find.firstMatch(root, "?<c>"))));

        // Deletes the run from first to last child, here both b elements.
        Node.delete(Node.getFirstChild(root), Node.getLastChild(root));
        assertEquals(0, Node.getNumChildren(root));
        new Document().createTextElement("e", "3", root);
        Node.writeToFile(root, root, file.getPath(), 1);
        assertEquals("3", Node.getData(Find.firstMatch(new Document().load(file.getPath()), "<a><e>")));
    }
}
