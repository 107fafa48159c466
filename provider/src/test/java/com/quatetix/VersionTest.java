/*
 * Checks that the version text is seven lines split on newlines: a banner whose first line holds
 * underscores, then the release line last.
 */
package com.quatetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void versionIsBannerThenReleaseLine() {
        String[] lines = Version.getVersion().split("\n");
        assertEquals(7, lines.length);
        assertTrue(lines[0].contains("_____"));
        assertEquals(" Version:        <v5.3.3.RELEASE>  Release-5.3.3.7", lines[6]);
    }
}
