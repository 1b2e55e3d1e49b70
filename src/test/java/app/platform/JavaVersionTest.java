/*
 * Checks that JavaVersion reports the running JVM's feature release and counts it as Java 9 or
 * later.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JavaVersionTest {
    @Test
    public void majorVersionIsTheRunningJvmsAndItIsNineOrLater() {
        assertEquals(Runtime.version().feature(), JavaVersion.getMajorVersion());
        assertTrue(JavaVersion.isJava9OrLater());
    }
}
