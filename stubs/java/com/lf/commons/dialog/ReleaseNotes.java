/*
 * Stand-in for the framework type com.lf.commons.dialog.ReleaseNotes, which is not available here.
 * Release notes read from XML, newest release first:
 *
 *   <release-notes product="Battery Manager">
 *     <release version="1.0.0" date="2024-06-01">
 *       <entry category="new">text</entry> ...
 *     </release> ...
 *   </release-notes>
 *
 * Notes of a library can be merged in: their entries go to the first own release dated on or after theirs.
 */
package com.lf.commons.dialog;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReleaseNotes {

	/** One note: its category (e.g. "new", "fix", or the id of a merged library), shown under categoryName. */
	public static class Entry {
		public final String category;
		public final String categoryName;
		public final String text;

		Entry(String category, String categoryName, String text) {
			this.category = category;
			this.categoryName = categoryName;
			this.text = text;
		}
	}

	public static class Release {
		public final String version;
		public final Date date;
		public final List<Entry> entries = new ArrayList<>();

		Release(String version, Date date) {
			this.version = version;
			this.date = date;
		}
	}

	private String product;
	private final List<Release> releases = new ArrayList<>();

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	/** Reads the releases from the stream (added to those already read). */
	public void read(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(in);
		Element root = doc.getDocumentElement();
		if (!"release-notes".equals(root.getTagName()))
			throw new IllegalArgumentException("Not release notes: <" + root.getTagName() + ">");
		if (root.hasAttribute("product"))
			product = root.getAttribute("product");
		NodeList rel = root.getElementsByTagName("release");
		for (int i = 0; i < rel.getLength(); i++) {
			Element r = (Element) rel.item(i);
			Release release = new Release(r.getAttribute("version"), parseDate(r.getAttribute("date")));
			NodeList en = r.getElementsByTagName("entry");
			for (int j = 0; j < en.getLength(); j++) {
				Element e = (Element) en.item(j);
				String cat = e.getAttribute("category");
				release.entries.add(new Entry(cat, cat, e.getTextContent().trim().replaceAll("\\s+", " ")));
			}
			releases.add(release);
		}
		releases.sort((a, b) -> b.date.compareTo(a.date));
	}

	private static Date parseDate(String s) throws ParseException {
		return dateFormat().parse(s);
	}

	/**
	 * Adds the entries of other's releases dated within [from, to] (a null bound is open) to the first own
	 * release dated on or after theirs (else to the newest), under the given category.
	 * @param excludedVersions versions of other whose entries are left out
	 */
	public void merge(ReleaseNotes other, Date from, Date to, String category, String categoryName, String[] excludedVersions) {
		if (releases.isEmpty())
			return;
		List<String> excluded = Arrays.asList(excludedVersions != null ? excludedVersions : new String[0]);
		for (Release r : other.releases) {
			if ((from != null && r.date.before(from)) || (to != null && r.date.after(to)) || excluded.contains(r.version))
				continue;
			Release target = releases.get(0);
			for (Release own : releases)
				if (!own.date.before(r.date))
					target = own;
			for (Entry e : r.entries)
				target.entries.add(new Entry(category, categoryName + " " + r.version, e.text));
		}
	}

	public String getProduct() {
		return product;
	}


	/** The notes as an HTML page; the release of currentVersion is marked. */
	public String toHtml(String title, String currentVersion) {
		StringBuilder b = new StringBuilder("<html><body>");
		if (title != null)
			b.append("<h2>").append(escape(title)).append("</h2>");
		SimpleDateFormat df = dateFormat();
		for (Release r : releases) {
			b.append("<h3>").append(escape(r.version)).append(" (").append(df.format(r.date)).append(")");
			if (r.version.equals(currentVersion))
				b.append(" &larr;");
			b.append("</h3>");
			String cat = null;
			for (Entry e : r.entries) {
				if (!e.categoryName.equals(cat)) {
					if (cat != null)
						b.append("</ul>");
					cat = e.categoryName;
					b.append("<b>").append(escape(cat)).append("</b><ul>");
				}
				b.append("<li>").append(escape(e.text)).append("</li>");
			}
			if (cat != null)
				b.append("</ul>");
		}
		return b.append("</body></html>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
