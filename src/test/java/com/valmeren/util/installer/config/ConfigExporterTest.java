/*
 * Tests ConfigExporter as an installer content manager working on an install folder named through
 * a system property. The folder and the property are set once for the class. Before each test, the
 * old configuration files are rewritten and a fresh backup folder is made, so every test starts
 * from the same files even after an earlier test moved or replaced them. An anonymous operation
 * context supplies the backup folder and collects log messages for the assertions.
 */
package com.valmeren.util.installer.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melvirel.bcp.installer.interfaces.IContentManager;
import com.melvirel.bcp.installer.interfaces.IOperationContext;

public class ConfigExporterTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by all tests; its name contains a space.
     */
    private static File install;
    private File backup;
    private final List<String> log = new ArrayList<String>();

    /**
     * getBackupDirectory reads the current test's backup field each time it is called, and log
     * records every message in order.
     */
    private final IOperationContext context = new IOperationContext() {
        public String getBackupDirectory() {
            return backup.getPath();
        }

        public void log(String message) {
            log.add(message);
        }
    };

    @BeforeClass
    public static void setInstallDir() throws IOException {
        install = folder.newFolder("install dir");
        System.setProperty("MELVIREL_INSTALL_DIR", install.getPath());
    }

    @Before
    public void makeOldConfiguration() throws IOException {
        backup = folder.newFolder();
        new File(install, "config").mkdirs();
        Files.write(new File(install, "config/Log4jConfiguration.xml").toPath(), "old".getBytes());
        Files.write(new File(install, "LogConfiguration.xml").toPath(), "legacy".getBytes());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void installBacksUpAndWritesTheLoggerConfiguration() throws IOException {
        IContentManager manager = new ConfigExporter();
        // prepare is called before install, and both must report success.
        assertTrue(manager.prepare(context, 0, 0));
        assertTrue(manager.install(context, 0, 0));
        // Both old files are copied into the backup's filesystem subfolder under their bare file
        // names.
        assertEquals("legacy", read(new File(backup, "filesystem/LogConfiguration.xml")));
        assertEquals("old", read(new File(backup, "filesystem/Log4jConfiguration.xml")));
        // The legacy file is removed from the install folder, while the Log4j file is rewritten in
        // place with new content.
        assertFalse(new File(install, "LogConfiguration.xml").exists());
        assertTrue(new File(install, "Logs").isDirectory());
        // Files.getPosixFilePermissions works only on a POSIX file system. Logs must be
        // group-writable but not world-writable.
        Set<PosixFilePermission> logs = Files.getPosixFilePermissions(new File(install, "Logs").toPath());
        assertTrue(logs.toString(), logs.contains(PosixFilePermission.GROUP_WRITE));
        assertFalse(logs.toString(), logs.contains(PosixFilePermission.OTHERS_WRITE));
        assertTrue(read(new File(install, "config/Log4jConfiguration.xml")).contains("<log4j:configuration"));
        // A successful install logs exactly two messages.
        assertEquals(2, log.size());
        assertEquals(null, manager.getErrorMessage());
    }

    @Test
    public void installFailsWithoutAConfigFolder() {
        File config = new File(install, "config");
        // The file is deleted first because File.delete removes only empty directories.
        new File(config, "Log4jConfiguration.xml").delete();
        config.delete();
        IContentManager manager = new ConfigExporter();
        assertFalse(manager.install(context, 0, 0));
        assertTrue(manager.getErrorMessage(), manager.getErrorMessage().startsWith("Exception while creating"));
        // The error message returned by getErrorMessage must also be the last message logged
        // through the context.
        assertEquals(manager.getErrorMessage(), log.get(log.size() - 1));
    }

    @Test
    public void installRemovesTheOldLogFolders() throws IOException {
        // Logs/Logger holds a file, so removing it requires deleting its contents as well.
        new File(install, "Logs/Logger").mkdirs();
        new File(install, "Logs/Alerts").mkdirs();
        new File(install, "Logs/Logger/old.log").createNewFile();
        assertTrue(new ConfigExporter().install(context, 0, 0));
        assertFalse(new File(install, "Logs/Logger").exists());
        assertFalse(new File(install, "Logs/Alerts").exists());
    }
}
