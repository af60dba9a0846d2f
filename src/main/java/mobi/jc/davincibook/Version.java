/*
 * Parses a dotted numeric version once into an int array. Versions are ordered by the first part
 * that differs, with the shorter one padded with zeros. So "3.0" equals "3.0.0", and "3.0.10" is
 * above "3.0.9".
 */
package mobi.jc.davincibook;

/**
 * A dotted version such as "3.0.4", compared part by part as numbers; a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

    private final int[] mParts;

    public Version(String version) {
        // Throws for anything other than digits separated by single dots: null, "", "3.x" or a
        // trailing dot. A part above Integer.MAX_VALUE passes this pattern but throws
        // NumberFormatException in parseInt.
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        String[] parts = version.split("\\.");
        mParts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mParts[i] = Integer.parseInt(parts[i]);
        }
    }

    @Override
    public int compareTo(Version that) {
        for (int i = 0; i < Math.max(mParts.length, that.mParts.length); i++) {
            int mine = i < mParts.length ? mParts[i] : 0;
            int theirs = i < that.mParts.length ? that.mParts[i] : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        return 0;
    }
}
