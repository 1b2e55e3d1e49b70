/*
 * Reads the running JVM's major version once, when the class loads, from the java.version
 * property, and exposes it along with a check for 9 or later.
 */
package app.platform;

public class JavaVersion {
    private static final int majorVersion = parseMajorVersion();
    
    private static int parseMajorVersion() {
        String vmVersion = System.getProperty("java.version");
        // Splitting on dots and underscores turns "1.8.0" into 1, 8, 0, so the code takes 8, while
        // "11.0.2" gives 11 directly.
        String[] versionElements = vmVersion.split("[\\._]");
        int major = Integer.parseInt(versionElements[0]);
        // Versions before 9 are reported as "1.x"
        if (major == 1 && versionElements.length > 1) {
            major = Integer.parseInt(versionElements[1]);
        }
        return major;
    }

    public static int getMajorVersion() {
        return majorVersion;
    }

    public static boolean isJava9OrLater() {
        return getMajorVersion() >= 9;
    }
}
