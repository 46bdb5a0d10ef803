/*
 * Unpacks the jars of every .aar on a class path and, in main mode, builds the resources too. main
 * fills the shared opt map from key=value arguments, takes the class path after --, and extracts
 * each AAR's classes once; a marker per AAR name in work/aar-classes-done makes a later test run
 * skip AARs already done. In main mode, sources() mirrors the source folders, then resources()
 * unpacks AAR resources, rewrites their XML through normalizeRes and runs one aapt package. It
 * then writes an R.java for each library package from the app's symbol table, plus the Robolectric
 * config.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step for a Maven-built Android app tested on Robolectric (no Android SDK, no Gradle).
 * Run by exec-maven-plugin with the project's class path (which lists the .aar files themselves).
 *
 *  main mode: for every .aar on the class path: unzip classes.jar (+ libs/*.jar) into --classes,
 *             res/ and R.txt into --work/aars/NAME; then aapt-compile app res + all library res
 *             into --work/resources.ap_ with R.java for the app and every library package,
 *             and write com/android/tools/test_config.properties for Robolectric.
 *  test mode: unzip the classes of .aar files that are only on the test class path into --classes.
 *
 * usage: java AndroidPrep.java main|test key=value... -- CLASSPATH
 */
public class AndroidPrep {
  /**
   * Filled once by main and read by sources and resources; a required key that is absent gives
   * null, and Paths.get then throws.
   */
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    String mode = args[0];
    String cp = null;
    for (int i = 1; i < args.length; i++) {
      // Only the single argument after -- is the class path, and the loop stops there so it is
      // never parsed as an option; -- must be present or cp stays null.
      if (args[i].equals("--")) { cp = i + 1 < args.length ? args[i + 1] : ""; break; }
      int eq = args[i].indexOf('=');
      // Each option needs an '='; the key is the text before the first one and the value keeps any
      // later '=', e.g. androidAll=g:a:v=/x.jar gives key androidAll and value g:a:v=/x.jar.
      opt.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    List<Path> aars = new ArrayList<>();
    for (String e : cp.split(File.pathSeparator)) if (e.endsWith(".aar")) aars.add(Paths.get(e));
    Path work = Paths.get(opt.get("work"));
    Path classes = Paths.get(opt.get("classes"));
    Files.createDirectories(classes);
    Path marks = work.resolve("aar-classes-done");
    Files.createDirectories(marks);
    int n = 0;
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path mark = marks.resolve(name);
      // Markers are keyed by file name without .aar, so two AARs with the same file name in
      // different folders share one marker.
      if (Files.exists(mark)) continue;            // already extracted (main mode, or earlier run)
      extractClasses(aar, classes);
      // The marker is written only after extraction finishes, so an interrupted unzip is redone on
      // the next run.
      Files.writeString(mark, mode);
      n++;
    }
    System.out.println("[android-prep] " + mode + ": " + aars.size() + " AARs on class path, classes of " + n + " unpacked into " + classes);
    if (mode.equals("main")) { sources(); resources(aars, work); }
  }

  /** Unzip classes.jar and libs/*.jar of one AAR into dir; META-INF/services files are appended, not replaced. */
  static void extractClasses(Path aar, Path dir) throws IOException {
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        // Only the AAR's own classes.jar and jars under libs/ are read here; res, assets and R.txt
        // are taken by resources().
        if (!(n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))) continue;
        try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
          for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
            String cn = c.getName();
            if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")) continue;
            Path out = dir.resolve(cn).normalize();
            // normalize plus startsWith drops any entry whose name uses .. to land outside dir.
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            // Service files from several jars share one path, so later ones are appended after a
            // newline to keep every provider listed.
            if (cn.startsWith("META-INF/services/") && Files.exists(out)) {
              Files.write(out, ("\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            } else {
              // Any other path already present is overwritten by the jar read last.
              Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
      }
    }
  }

  /** Mirrors the source folders into sourcesOut, less the paths (files, or folders ending in /) listed in 'excluded'. */
  static void sources() throws IOException {
    // Without a sources option nothing is mirrored, and the excluded and sourcesOut keys are then
    // never read.
    if (!opt.containsKey("sources")) return;
    Path out = Paths.get(opt.get("sourcesOut"));
    // Exclusion entries are relative to the folder holding the excluded file, not to the working
    // directory.
    Path base = Paths.get(opt.get("excluded")).toAbsolutePath().getParent();
    List<String> skip = new ArrayList<>();
    for (String l : Files.readAllLines(Paths.get(opt.get("excluded")))) {
      l = l.replaceAll("#.*", "").trim();
      if (!l.isEmpty()) skip.add(l);
    }
    // The output is rebuilt each run, so a file removed from the sources or newly excluded also
    // disappears from it.
    deleteTree(out);
    int n = 0, left = 0;
    for (String dir : opt.get("sources").split(",")) {
      Path root = Paths.get(dir);
      if (!Files.isDirectory(root)) continue;
      List<Path> files;
      try (var s = Files.walk(root)) { files = s.filter(Files::isRegularFile).collect(java.util.stream.Collectors.toList()); }
      for (Path f : files) {
        String rel = base.relativize(f.toAbsolutePath()).toString().replace('\\', '/');
        // An entry matches one file exactly or, if it ends in /, every file under that folder;
        // e.g. src/main/java/a/ leaves out src/main/java/a/B.java.
        if (skip.stream().anyMatch(x -> rel.equals(x) || (x.endsWith("/") && rel.startsWith(x)))) { left++; continue; }
        // The target keeps the path relative to its own root, so all roots merge into one tree and
        // a later root overwrites a file of the same path.
        Path t = out.resolve(root.relativize(f).toString());
        Files.createDirectories(t.getParent());
        Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
        n++;
      }
    }
    System.out.println("[android-prep] sources: " + n + " files in the build, " + left + " left out (sources-not-in-build.txt)");
  }

  /**
   * Unpacks each AAR's resources once into work/aars/NAME and runs a single aapt package over the
   * app res and then the library res. It then generates an R class per library package and writes
   * the Robolectric config files.
   */
  static void resources(List<Path> aars, Path work) throws Exception {
    Path aarDir = work.resolve("aars");
    Path assets = work.resolve("merged-assets");
    // Assets are rebuilt each run: app assets go in first with overwrite, then library assets only
    // fill gaps, so an app asset wins over a library one of the same path.
    deleteTree(assets);
    Files.createDirectories(assets);
    List<String> resDirs = new ArrayList<>();
    Set<String> libPackages = new LinkedHashSet<>();
    Map<String, Path> libRtxt = new LinkedHashMap<>();
    String appManifest = opt.get("manifest");
    String appPackage = manifestPackage(Files.readString(Paths.get(appManifest)));
    Path appRes = Paths.get(opt.get("res"));
    if (Files.isDirectory(appRes)) resDirs.add(appRes.toString());
    Path appAssets = Paths.get(opt.getOrDefault("assets", "src/main/assets"));
    if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path d = aarDir.resolve(name);
      // .done marks a finished extraction; without it the folder is wiped first, so files from a
      // half-finished earlier run are not mixed in.
      if (!Files.exists(d.resolve(".done"))) {
        deleteTree(d);
        Files.createDirectories(d);
        try (ZipFile z = new ZipFile(aar.toFile())) {
          for (ZipEntry e : Collections.list(z.entries())) {
            String n = e.getName();
            if (e.isDirectory() || !(n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) continue;
            Path out = d.resolve(n).normalize();
            Files.createDirectories(out.getParent());
            try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
          }
        }
        // The XML is rewritten before .done is written, so later runs reuse the edited files
        // without rewriting them.
        if (Files.isDirectory(d.resolve("res"))) normalizeRes(d.resolve("res"));
        Files.writeString(d.resolve(".done"), "");
      }
      // Empty res folders are left out. resDirs holds the app first and then AARs in class-path
      // order, and aapt lets the first -S match win, so app resources override library ones.
      if (Files.isDirectory(d.resolve("res")) && Files.list(d.resolve("res")).findAny().isPresent()) resDirs.add(d.resolve("res").toString());
      if (Files.isDirectory(d.resolve("assets"))) copyTreeNoReplace(d.resolve("assets"), assets);
      Path rtxt = d.resolve("R.txt");
      // A library gets an R class only with a non-empty R.txt and a manifest package that differs
      // from the app's; libPackages.add keeps only the first AAR for a package.
      if (Files.exists(rtxt) && Files.size(rtxt) > 0 && Files.exists(d.resolve("AndroidManifest.xml"))) {
        String p = manifestPackage(Files.readString(d.resolve("AndroidManifest.xml")));
        if (p != null && !p.equals(appPackage) && libPackages.add(p)) libRtxt.put(p, rtxt);
      }
    }
    String framework = opt.get("framework");
    Path gen = Paths.get(opt.get("gen"));
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = work.resolve("resources.ap_");
    // -m makes package folders under the -J directory. --auto-add-overlay lets library resources
    // add new names as well as override. --output-text-symbols writes the app's R.txt into work
    // for the step below.
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "--auto-add-overlay",
        "--no-version-vectors", "-M", appManifest, "-I", framework, "-A", assets.toString(),
        "-m", "-J", gen.toString(), "--output-text-symbols", work.toString(), "-F", apk.toString()));
    if (opt.containsKey("extraPackages")) { cmd.add("--extra-packages"); cmd.add(opt.get("extraPackages")); }
    if (opt.containsKey("minSdk")) { cmd.add("--min-sdk-version"); cmd.add(opt.get("minSdk")); }
    if (opt.containsKey("targetSdk")) { cmd.add("--target-sdk-version"); cmd.add(opt.get("targetSdk")); }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    // The command is saved before it runs, so it is on disk even when aapt fails.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    run(cmd);
    // R classes of the libraries: their own R.txt symbols, with the ids aapt just gave them in the app's table
    Map<String, String> table = new HashMap<>();
    // R.txt lines read "type class name value", e.g. "int string app_name 0x7f0b0001", keyed here
    // as "string app_name"; split limit 4 keeps an int[] value such as "{ 0x7f010001, 0x7f010002
    // }" in one field.
    for (String l : Files.readAllLines(work.resolve("R.txt"))) {
      String[] f = l.split(" ", 4);
      if (f.length == 4) table.put(f[1] + " " + f[2], l);
    }
    int missing = 0;
    for (Map.Entry<String, Path> lib : libRtxt.entrySet()) {
      // TreeMap writes the inner classes sorted by name, so the generated file is the same from
      // run to run.
      Map<String, StringBuilder> classes = new TreeMap<>();
      for (String l : Files.readAllLines(lib.getValue())) {
        String[] f = l.split(" ", 4);
        if (f.length < 4) continue;
        String line = table.get(f[1] + " " + f[2]);
        // A symbol missing from the app table keeps the AAR's own line, and with it the AAR's
        // value; it is counted for the warning below.
        if (line == null) { missing++; line = l; }
        String[] g = line.split(" ", 4);
        // Type and value come from the app's line, the name from the library's. For int[] the
        // outer braces are trimmed and put back, e.g. "{ 0x7f010001, 0x7f010002 }" keeps its two
        // ids between "{ " and " }".
        String value = g[0].equals("int[]") ? "{ " + g[3].replaceAll("^\\{\\s*|\\s*}$", "") + " }" : g[3];
        classes.computeIfAbsent(f[1], k -> new StringBuilder())
            .append("    public static final ").append(g[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
      }
      StringBuilder src = new StringBuilder("/* generated by AndroidPrep from R.txt */\npackage " + lib.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, StringBuilder> c : classes.entrySet())
        src.append("  public static final class ").append(c.getKey()).append(" {\n").append(c.getValue()).append("  }\n");
      src.append("}\n");
      // Written under gen beside aapt's R.java for the app, one file per library package.
      Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, src);
    }
    if (missing > 0) System.out.println("[android-prep] warning: " + missing + " library R.txt symbols not in the app's table (kept the AAR's values)");
    // Robolectric reads these keys from the test class path to find the manifest, the compiled
    // resource apk and the R package; the paths are absolute, so the test working directory does
    // not matter.
    Path props = Paths.get(opt.get("testConfig")).resolve("com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    Files.writeString(props,
        "android_merged_manifest=" + Paths.get(appManifest).toAbsolutePath() + "\n" +
        "android_resource_apk=" + apk.toAbsolutePath() + "\n" +
        "android_custom_package=" + appPackage + "\n");
    if (opt.containsKey("androidAll")) {                // coords=path of the android-all jar for Robolectric
      String v = opt.get("androidAll");
      int cut = v.indexOf('=');
      Properties deps = new Properties();
      // Only one coordinate is written, split at its first '='; Properties.store escapes the ':'
      // and '=' in the key, so it reads back intact.
      deps.setProperty(v.substring(0, cut), v.substring(cut + 1));
      try (OutputStream o = Files.newOutputStream(Paths.get(opt.get("testConfig")).resolve("robolectric-deps.properties"))) {
        deps.store(o, "generated by AndroidPrep");
      }
    }
    System.out.println("[android-prep] aapt: " + resDirs.size() + " res dirs, R for " + appPackage + " + " + libPackages.size()
        + " library packages -> " + apk);
  }

  /**
   * Matches an empty id tag, either self-closed or with an immediate closing tag; group 1 is the
   * name.
   */
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  /**
   * Matches a dimen whose whole value is a number with % or %p, e.g. 50%p, which is rewritten as a
   * fraction-format item.
   */
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  /**
   * DOTALL lets a macro body span lines, and trailing whitespace is consumed so removing a macro
   * leaves no blank gap.
   */
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
  static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b.*?</declare-styleable>", Pattern.DOTALL);
  /**
   * One attr in a styleable, self-closed or with a body up to </attr>; group 1 is the name used to
   * spot duplicates.
   */
  static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\s[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)\\s*", Pattern.DOTALL);

  /** Rewrites aapt2-only syntax in an AAR's res/ so that the Android 10 era aapt1 accepts it:
   *  {@code <id name=.../>} tags, {@code <macro>} (inlined into their uses) and duplicate attrs in a declare-styleable. */
  static void normalizeRes(Path res) throws IOException {
    List<Path> xmls;
    try (var s = Files.walk(res)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(java.util.stream.Collectors.toList()); }
    Map<String, String> macros = new HashMap<>();
    for (Path f : xmls) {
      // Tag rewrites apply only in values* folders; other XML is changed only by the second pass.
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      String t = Files.readString(f), o = t;
      t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
      t = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      Matcher m = MACRO.matcher(t);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
      t = MACRO.matcher(t).replaceAll("");
      StringBuilder sb = new StringBuilder();
      Matcher sm = STYLEABLE.matcher(t);
      while (sm.find()) {
        Set<String> seen = new HashSet<>();
        StringBuilder body = new StringBuilder();
        Matcher am = STYLEABLE_ATTR.matcher(sm.group());
        while (am.find()) {
          String a = am.group();
          if (am.group(1).startsWith("android:")) a = a.replaceFirst("\\s+format=\"[^\"]*\"", "");  // aapt1: would redefine a framework attr
          // The first attr of each name is kept and later ones become empty; e.g. two attrs named
          // color in one styleable leave one.
          am.appendReplacement(body, seen.add(am.group(1)) ? Matcher.quoteReplacement(a) : "");
        }
        am.appendTail(body);
        // quoteReplacement keeps $ and \ in the XML from being read as group references.
        sm.appendReplacement(sb, Matcher.quoteReplacement(body.toString()));
      }
      sm.appendTail(sb);
      t = sb.toString();
      // Files are written back only when something changed.
      if (!t.equals(o)) Files.writeString(f, t);
    }
    Pattern use = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    for (Path f : xmls) {
      String t = Files.readString(f), o = t;
      if (!f.getParent().getFileName().toString().startsWith("values")) t = t.replace("\"@id/", "\"@+id/");  // aapt1: no forward @id refs
      for (int i = 0; i < 5 && t.contains("@macro/"); i++) {     // macros may refer to macros
        // The loop stops after five rounds, so a longer or circular chain keeps @macro/ text; a
        // name with no macro is left as written.
        t = use.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      }
      if (!t.equals(o)) Files.writeString(f, t);
    }
  }

  static String manifestPackage(String xml) {
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
    // Finds the package attribute of the first manifest tag, even across line breaks; null when
    // there is none.
    return m.find() ? m.group(1) : null;
  }

  static void run(List<String> cmd) throws Exception {
    // inheritIO sends aapt's output to the build log; a non-zero exit code stops the build with
    // the full command in the message.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) throw new RuntimeException("command failed (" + rc + "): " + String.join(" ", cmd));
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (var s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void copyTreeNoReplace(Path from, Path to) throws IOException {
    try (var s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        // A file already at the target is kept, so the first source to supply a path wins.
        if (Files.isDirectory(p)) Files.createDirectories(t); else if (!Files.exists(t)) Files.copy(p, t);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      // Reverse order deletes children before their parent, so each folder is already empty when
      // its turn comes.
      s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
    }
  }
}
