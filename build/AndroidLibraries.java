/*
 * Turns Android library archives into plain class directories and generated R sources for a build
 * that calls aapt directly. main does every step in order: it checks the inputs against a stamp
 * file, then unpacks each archive, jetifies and patches it when needed, and copies its classes. It
 * then makes a single aapt run, and the text symbols from that run feed writeLibraryR for each
 * library. The helpers share no state and work only on the paths main passes in.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by maven-antrun-plugin with Java's single-file launcher): unpacks the AARs that
 * maven-dependency-plugin copied to target/aars (and target/aars-test), jetifies the ones built on
 * the old support library, puts their classes on the class path, runs aapt once over the app's and
 * the libraries' resources (making target/resources.ap_ and the app's R) and writes each library's
 * R from its R.txt with the ids aapt gave the app.
 * Arguments: the project's base directory, the framework-res.apk to compile against.
 */
public class AndroidLibraries {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path unpacked = target.resolve("aar");
        Path stamp = target.resolve("aar.stamp");
        Path resDir = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // The newest modification time over app resources, assets, manifest and both archive
        // directories; newest gives 0 for a missing directory, so a project without assets still
        // compares correctly.
        long newest = Math.max(Math.max(newest(resDir), newest(base.resolve("src/main/assets"))), Files.getLastModifiedTime(manifest).toMillis());
        newest = Math.max(newest, Math.max(newest(target.resolve("aars")), newest(target.resolve("aars-test"))));
        // All work is skipped when the stamp is at least as new as every input and both outputs
        // exist; the stamp is written only at the very end, so a run that failed part way is
        // repeated next time.
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).toMillis() >= newest
                && Files.exists(target.resolve("classes")) && Files.exists(target.resolve("resources.ap_"))) {
            return;
        }
        List<Path> libraries = new ArrayList<>();
        // Each pair maps an archive directory to the class directory its classes go to: main
        // archives to classes, test-only archives to test-classes.
        for (String[] set : new String[][]{{"aars", "classes"}, {"aars-test", "test-classes"}}) {
            Path dir = target.resolve(set[0]);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(set[1]);
            Files.createDirectories(classes);
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path aar : aars) {
                    // An archive present in both directories is handled once, as a main
                    // dependency, so its resources are not passed to aapt twice.
                    if (set[0].equals("aars-test") && Files.exists(target.resolve("aars").resolve(aar.getFileName()))) continue;
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    Path out = unpacked.resolve(name);
                    // The old unpacked copy is removed first so files dropped from a newer archive
                    // do not linger.
                    deleteTree(out);
                    unzip(aar, out);
                    Path jar = out.resolve("classes.jar");
                    // Only the archive's own classes.jar is checked and rewritten; jars under libs
                    // are copied as they are.
                    if (Files.exists(jar) && needsJetifier(jar)) {
                        Path jetified = out.resolve("classes-jetified.jar");
                        Processor processor = Processor.Companion.createProcessor3(
                                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
                        processor.transform(Collections.singleton(new FileMapping(jar.toFile(), jetified.toFile())), false);
                        // The rewritten jar replaces classes.jar, so the copy step below and the
                        // rest of the build see only the androidx version.
                        Files.move(jetified, jar, StandardCopyOption.REPLACE_EXISTING);
                        jetifyResources(out.resolve("res"));
                    }
                    if (Files.exists(jar)) unzipClasses(jar, classes);
                    Path libs = out.resolve("libs");
                    if (Files.isDirectory(libs)) {
                        try (DirectoryStream<Path> jars = Files.newDirectoryStream(libs, "*.jar")) {
                            for (Path lib : jars) unzipClasses(lib, classes);
                        }
                    }
                    // Runs for every library, jetified or not.
                    patchResources(out.resolve("res"));
                    libraries.add(out);
                }
            }
        }
        Path rSources = target.resolve("generated-sources/r");
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(rSources);
        Files.createDirectories(symbols);
        // -m with -J writes the R sources into generated-sources/r, --auto-add-overlay lets
        // library resources add new names rather than only override, and --output-text-symbols
        // writes the merged R.txt whose ids are read below.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", rSources.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", symbols.toString(),
                "--min-sdk-version", "21", "--target-sdk-version", "29",
                "--extra-packages", "product.clicklabs.jugnoo", "-S", resDir.toString()));
        // Library resource directories follow the app's; aapt gives the leftmost -S directory
        // precedence, so an app resource wins over a library one of the same name.
        for (Path lib : libraries) {
            if (Files.isDirectory(lib.resolve("res"))) {
                cmd.add("-S");
                cmd.add(lib.resolve("res").toString());
            }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit aborts before any library R or the stamp is written, so the next build
        // retries.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Keys each app symbol by type and name and keeps the whole line, e.g. the line "int
        // string app_name 0x7f0b0001" is keyed "string app_name".
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // A limit of 4 keeps a styleable array value such as "{ 0x7f010001, 0x7f010002 }"
            // whole in the fourth field despite its spaces.
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], line);
        }
        for (Path lib : libraries) {
            Path txt = lib.resolve("R.txt");
            // A missing or empty R.txt means the library declares no resources, so it gets no R
            // class.
            if (!Files.exists(txt) || Files.size(txt) == 0) continue;
            // The package comes from the library's manifest; without one there is nowhere to put
            // its R.
            String pkg = packageOf(lib.resolve("AndroidManifest.xml"));
            if (pkg == null) continue;
            writeLibraryR(pkg, Files.readAllLines(txt), ids, rSources);
        }
        // Written last, after every library R succeeded.
        Files.write(stamp, new byte[0]);
    }

    /**
     * Latest modification time of dir or anything under it; 0 when dir is missing.
     */
    static long newest(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return 0;
        try (var files = Files.walk(dir)) {
            return files.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    /**
     * Reads class files as raw text: any class mentioning androidx/ ends the scan with false,
     * whatever came before; otherwise the result is true only if some class mentions
     * android/support/. ISO-8859-1 maps every byte to one char, so the names in the class files
     * can be searched without decoding errors.
     */
    static boolean needsJetifier(Path jar) throws IOException {
        boolean support = false;
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.getName().endsWith(".class")) continue;
                String text = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1);
                if (text.contains("androidx/")) return false;
                if (text.contains("android/support/")) support = true;
            }
        }
        return support;
    }

    /** Layouts of jetified libraries name support-library views; they become their androidx twins. */
    static void jetifyResources(Path res) throws IOException {
        // A library without res is left alone.
        if (!Files.isDirectory(res)) return;
        String[][] map = {
                {"android.support.v7.widget.RecyclerView", "androidx.recyclerview.widget.RecyclerView"},
                {"android.support.v7.widget.AppCompat", "androidx.appcompat.widget.AppCompat"},
                {"android.support.v7.widget.Toolbar", "androidx.appcompat.widget.Toolbar"},
                {"android.support.design.widget.TextInputLayout", "com.google.android.material.textfield.TextInputLayout"},
                {"android.support.design.widget.TextInputEditText", "com.google.android.material.textfield.TextInputEditText"},
                {"android.support.v4.widget.Space", "androidx.legacy.widget.Space"}};
        try (var files = Files.walk(res)) {
            // Every XML file under res is checked, not only layouts; a file is written back only
            // when a replacement changed it.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String s = Files.readString(f);
                String t = s;
                // Plain substring replacement, so the AppCompat prefix entry also converts
                // AppCompatTextView, AppCompatButton and the like.
                for (String[] m : map) t = t.replace(m[0], m[1]);
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    /** aapt (v1) rejects some aapt2-style resources of newer libraries; the unpacked copies are patched. */
    static void patchResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        // Rewrites <id name="x"/> as <item type="id" name="x"/>.
        Pattern id = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
        // Matches an android: attribute reference with format before or after the name; it becomes
        // the bare reference, e.g. <attr name="android:textSize" format="dimension"/> turns into
        // <attr name="android:textSize"/>.
        Pattern androidAttr = Pattern.compile("<attr (format=\"[^\"]*\" )?name=\"android:([^\"]+)\"( format=\"[^\"]*\")?\\s*/>");
        try (var files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String s = Files.readString(f);
                String t = id.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                t = androidAttr.matcher(t).replaceAll("<attr name=\"android:$2\"/>");
                // In layout directories only (layout, layout-land and so on), references to ids
                // become declarations, so an id that is named but declared nowhere else still
                // exists for aapt.
                if (f.getParent().getFileName().toString().startsWith("layout")) {
                    t = t.replaceAll("=\"@id/", "=\"@+id/");
                }
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    /**
     * Takes the first package="..." attribute by regex, without XML parsing; null when the
     * manifest is missing or has none.
     */
    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Builds a library R that uses the app's ids: each library R.txt entry is looked up by type
     * and name in the app's symbols and takes the app's value, so both R classes agree, and
     * entries missing from the app's symbols are dropped. The TreeMap puts the nested type classes
     * in sorted order; int[] entries become array fields and the rest become int fields.
     */
    static void writeLibraryR(String pkg, List<String> lines, Map<String, String> ids, Path out) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String app = ids.get(p[1] + " " + p[2]);
            if (app == null) continue;
            // The fourth field of the app's line is the value, e.g. the app line "int id title
            // 0x7f090042" gives 0x7f090042 to the library's id title.
            String value = app.split(" ", 4)[3];
            StringBuilder sb = types.computeIfAbsent(p[1], k -> new StringBuilder());
            if (p[0].equals("int[]")) {
                sb.append("    public static final int[] ").append(p[2]).append(" = ")
                        .append(value.replace("{", "{").trim()).append(";\n");
            } else {
                sb.append("    public static final int ").append(p[2]).append(" = ").append(value).append(";\n");
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            java.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        java.append("}\n");
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java);
    }

    /**
     * Extracts every entry under out; names that normalize outside out, such as ../x, are skipped.
     */
    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(p);
                } else {
                    Files.createDirectories(p.getParent());
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Copies every file of a jar, classes and resources alike, into the class directory, skipping
     * META-INF so the manifests of different jars don't collide; a later jar overwrites a
     * same-named file from an earlier one.
     */
    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path p = classes.resolve(e.getName()).normalize();
                if (!p.startsWith(classes)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Reverse order sorts a child path before its parent, so files and subdirectories are deleted
     * before the directory that holds them.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
