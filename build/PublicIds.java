import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step run before aapt: pins every resource written under res/ to the id that the first
 * commit's R.java gives it, in res/values/public.xml, and declares in res/values/ids.xml each
 * id that layouts make with "@+id", so that aapt packages resources with R.java's numbers.
 * Usage: java build/PublicIds.java path/to/R.java path/to/res target-dir (made for aapt's output)
 */
public class PublicIds {
	static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
	static final Pattern R_FIELD = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]{8});");
	static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|attr|bool|integer|plurals|item)\\b([^>]*)>");
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
	static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> r = new TreeMap<>();
		Matcher c = R_CLASS.matcher(Files.readString(Path.of(args[0])));
		while (c.find()) {
			Map<String, String> ids = r.computeIfAbsent(c.group(1), k -> new TreeMap<>());
			Matcher f = R_FIELD.matcher(c.group(2));
			while (f.find()) ids.put(f.group(1), f.group(2));
		}
		Path res = Path.of(args[1]);
		Path values = res.resolve("values");
		Map<String, TreeSet<String>> found = new TreeMap<>();
		TreeSet<String> newIds = new TreeSet<>();
		List<Path> files = new ArrayList<>();
		try (Stream<Path> s = Files.walk(res)) { s.filter(Files::isRegularFile).forEach(files::add); }
		for (Path p : files) {
			if (p.getParent().equals(values) && (p.endsWith("public.xml") || p.endsWith("ids.xml"))) continue;
			String dir = p.getParent().getFileName().toString().split("-")[0];
			String file = p.getFileName().toString();
			String text = file.endsWith(".xml") ? Files.readString(p, StandardCharsets.UTF_8) : "";
			if (dir.equals("values")) {
				Matcher v = VALUE.matcher(text);
				while (v.find()) {
					Matcher n = NAME.matcher(v.group(2));
					if (!n.find() || n.group(1).startsWith("android:")) continue;
					String type = v.group(1);
					if (type.equals("item")) {
						Matcher t = TYPE.matcher(v.group(2));
						if (!t.find()) continue;
						type = t.group(1);
					}
					if (type.endsWith("array")) type = "array";
					found.computeIfAbsent(type, k -> new TreeSet<>()).add(n.group(1));
				}
			} else {
				found.computeIfAbsent(dir, k -> new TreeSet<>()).add(file.replaceAll("(\\.9)?\\.\\w+$", ""));
			}
			Matcher m = NEW_ID.matcher(text);
			while (m.find()) newIds.add(m.group(1));
		}
		found.computeIfAbsent("id", k -> new TreeSet<>()).addAll(newIds);
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by build/PublicIds.java from R.java: do not edit. -->\n<resources>\n");
		for (Map.Entry<String, TreeSet<String>> e : found.entrySet()) {
			for (String name : e.getValue()) {
				String id = r.getOrDefault(e.getKey(), Map.of()).get(name);
				if (id == null) {
					System.err.println("PublicIds: " + e.getKey() + "/" + name + " is not in R.java, left unpinned");
					continue;
				}
				pub.append("  <public type=\"").append(e.getKey()).append("\" name=\"").append(name).append("\" id=\"").append(id).append("\"/>\n");
			}
		}
		StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by build/PublicIds.java: do not edit. -->\n<resources>\n");
		for (String name : newIds) {
			if (r.getOrDefault("id", Map.of()).containsKey(name)) idx.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
		}
		Files.createDirectories(values);
		Files.createDirectories(Path.of(args[2]));
		write(values.resolve("public.xml"), pub.append("</resources>\n").toString());
		write(values.resolve("ids.xml"), idx.append("</resources>\n").toString());
	}

	static void write(Path p, String text) throws IOException {
		if (!Files.exists(p) || !Files.readString(p, StandardCharsets.UTF_8).equals(text)) Files.writeString(p, text, StandardCharsets.UTF_8);
	}
}
