/*
 * Reads each listed R source file line by line, tracks the nested class it is in, and compares
 * every int or int[] constant with the field of the same name read by reflection from the R
 * classes on the test classpath. Fields missing there are skipped. The final assert fails the test
 * when nothing was compared at all, so a wrong path or a regex that matches nothing cannot pass.
 */
package ee.valmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * aapt2 makes the R classes; the first commit's R files (kept out of the build) give the ids that
 * the code was written against. Every field those files give that aapt2's R holds keeps its value.
 */
public class RClassesTest {

    private static final List<String> GIVEN_R_FILES = Arrays.asList(
            "ee/valmero/R.java",
            "androidx/lifecycle/runtime/R.java",
            "androidx/navigation/common/R.java",
            "androidx/recyclerview/R.java",
            "com/elbefen/callclientcommon/R.java",
            "com/google/android/play/corecommon/R.java");

    private static final Pattern TYPE = Pattern.compile("public static (?:final )?class (\\w+)");
    /**
     * Group 1 is "[]" for arrays, group 2 the name and group 3 the value text without braces:
     * "int[] x = { 1, 2 };" gives " 1, 2 ".
     */
    private static final Pattern FIELD = Pattern.compile("public static (?:final )?int(\\[\\])? (\\w+) = \\{?([^;}]*)\\}?;");

    @Test
    public void generatedRHoldsTheGivenIds() throws Exception {
        int compared = 0;
        for (String file : GIVEN_R_FILES) {
            String pkg = file.substring(0, file.lastIndexOf('/')).replace('/', '.');
            String type = null;
            for (String line : Files.readAllLines(Paths.get("src/main/java", file))) {
                Matcher typeMatcher = TYPE.matcher(line);
                if (typeMatcher.find() && !typeMatcher.group(1).equals("R")) {
                    type = typeMatcher.group(1);
                    continue;
                }
                Matcher fieldMatcher = FIELD.matcher(line);
                if (!fieldMatcher.find()) {
                    continue;
                }
                // A field seen before any nested class leaves type null, giving a class name
                // ending in "R$null"; that class is not found, so the field is skipped.
                Field generated = generatedField(pkg + ".R$" + type, fieldMatcher.group(2));
                if (generated == null) {
                    continue; // the resource is not defined yet: --stable-ids pins it once it is
                }
                String where = file + " " + type + "." + fieldMatcher.group(2);
                if (fieldMatcher.group(1) != null) {
                    // Spaces are stripped on both sides and brackets from Arrays.toString, so "{
                    // 1, 2 }" and [1, 2] both compare as "1,2".
                    assertEquals(where, fieldMatcher.group(3).replace(" ", ""),
                            Arrays.toString((int[]) generated.get(null)).replace(" ", "").replaceAll("[\\[\\]]", ""));
                } else {
                    // Long.decode reads hex, and narrowing the long to int keeps an id such as
                    // 0x80000000, too large for Integer.decode, as the same 32 bits.
                    assertEquals(where, (int) Long.decode(fieldMatcher.group(3).trim()).longValue(), generated.getInt(null));
                }
                compared++;
            }
        }
        assertTrue("no given id was found in the generated R", compared > 0);
    }

    private static Field generatedField(String className, String name) throws IOException {
        try {
            return Class.forName(className).getField(name);
        } catch (ClassNotFoundException | NoSuchFieldException e) {
            return null;
        }
    }
}
