/*
 * Checks that FirmwareUtil takes the version from a first line of the form "! FIRMWARE <version>
 * ...", returns an empty string when the first line is anything else, and compares versions
 * ignoring case.
 */
package com.zebra.sdk.printer.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class FirmwareUtilTest {

    @Test
    void extractsTheVersionThatTheFileNamesInItsFirstLine() throws Exception {
        assertEquals("V68.20.16Z", FirmwareUtil.extractFirmwareVersion(new ByteArrayInputStream("! FIRMWARE V68.20.16Z 4\r\nBODY".getBytes())));
        // A firmware line after the first line is not looked at, so the result is empty.
        assertEquals("", FirmwareUtil.extractFirmwareVersion(new ByteArrayInputStream("^XA^XZ\r\n! FIRMWARE V1 4\r\n".getBytes())));
    }

    @Test
    void versionsMatchIgnoringCaseButNeverWhenTheFileNamesNone() {
        assertTrue(FirmwareUtil.firmwareVersionsMatch("V68.20.16Z", "v68.20.16z"));
        assertFalse(FirmwareUtil.firmwareVersionsMatch("V68.20.16Z", "V68.20.15Z"));
        // Two empty versions still do not match, so a file without a version never counts as
        // already installed.
        assertFalse(FirmwareUtil.firmwareVersionsMatch("", ""));
    }
}
