/*
 * Tests UTFEncode's text form, which writes each UTF-8 byte as a signed decimal followed by a
 * colon. It also tests the main entry point, which encodes its argument after "-e" and otherwise
 * decodes and prints.
 */
package com.valmeren.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UTFEncodeTest {

    @Test
    public void encodesUtf8BytesAndDecodesThemBack() {
        // "h" is byte 104, and "é" is two UTF-8 bytes above 127, which Java's signed byte prints
        // as -61 and -87.
        assertEquals("104:-61:-87:", UTFEncode.encode("hé"));
        assertArrayEquals("hé".getBytes(java.nio.charset.StandardCharsets.UTF_8), UTFEncode.decode("104:-61:-87:"));
        // A lone separator is expected to come back as the byte of ':' itself, not as an empty
        // array.
        assertArrayEquals(":".getBytes(), UTFEncode.decode(":"));
    }

    @Test
    public void mainPrintsTheResult() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Redirects System.out so that main's output can be captured. The finally block restores
        // it even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            UTFEncode.main(new String[] {"-e", "hi"});
            UTFEncode.main(new String[] {"104:105:"});
        } finally {
            System.setOut(out);
        }
        assertEquals("104:105:" + System.lineSeparator() + "hi" + System.lineSeparator(), buffer.toString());
    }

    @Test
    public void mainDecodesUtf8WhateverTheDefaultCharset() throws Exception {
        // Runs main in a separate JVM whose default charset is ISO-8859-1 while stdout is UTF-8.
        // The two bytes of "é" must therefore be decoded and printed as UTF-8, not through the
        // default charset.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
                "-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                UTFEncode.class.getName(), "104:-61:-87:").start();
        assertEquals("hé" + System.lineSeparator(), new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
