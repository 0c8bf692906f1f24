/*
 * Stand-in for the framework type com.lf.commons.db.update.DatabaseUpdate, which is not available here.
 * The update script of one database system, read from its XML form.
 */
package com.lf.commons.db.update;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An update script:
 *
 * <pre>
 * &lt;database-update product="Apache Derby"&gt;
 *   &lt;version number="1" description="Initial schema"&gt;
 *     &lt;sql&gt;&lt;![CDATA[CREATE SCHEMA BATTMANSYS]]&gt;&lt;/sql&gt;
 *     ...
 *   &lt;/version&gt;
 *   &lt;version number="2" description="Live data" class="com.lf.battman.db.update.BattManImportLiveDataCondition"&gt;
 *     &lt;csv table="BATTMANDATA.ORGANIZATION" resource="/com/lf/battman/resource/organization.csv" class="com.lf.battman.db.update.BattManCSVTask"/&gt;
 *   &lt;/version&gt;
 * &lt;/database-update&gt;
 * </pre>
 *
 * Versions run in ascending order; each <code>&lt;sql&gt;</code> holds one statement without a
 * trailing semicolon, run as it is (schema names written out). The optional hooks:
 * <ul>
 * <li><code>class</code> on <code>&lt;version&gt;</code>: an {@link UpdateCondition} (public no-argument
 * constructor). If its <code>allow(version, updater)</code> is false, the version's steps are
 * skipped; the version still counts as installed.</li>
 * <li><code>&lt;csv table="[SCHEMA.]TABLE" resource="..." [delete="true"] [class="..."]/&gt;</code>: a step
 * importing a CSV resource (UTF-8; first line the column names; fields separated by commas, in
 * double quotes where they hold commas, quotes or line breaks, a quote doubled; an empty field
 * is NULL; binary columns in Base64) into the table, by the {@link CSVTask} subclass named in
 * <code>class</code> (default CSVTask). The resource is loaded with that class
 * (<code>Class.getResourceAsStream</code>: absolute paths start with "/"). With
 * <code>delete="true"</code> the table's rows are deleted first.</li>
 * </ul>
 */
public class DatabaseUpdate {

	/** One step of a version: an SQL statement, or a CSV import if resource is set */
	public static class Step {

		public final String sql;

		public final String table;

		public final String resource;

		public final String className;

		public final boolean delete;

		Step(String sql, String table, String resource, String className, boolean delete) {
			this.sql = sql;
			this.table = table;
			this.resource = resource;
			this.className = className;
			this.delete = delete;
		}

		@Override
		public String toString() {
			return sql != null ? sql : "CSV " + resource + " -> " + table;
		}
	}

	public static class Version implements ConditionTarget {

		protected final int number;

		protected final String description;

		protected final String conditionClass;

		protected final List<Step> steps = new ArrayList<>();

		Version(int number, String description, String conditionClass) {
			this.number = number;
			this.description = description;
			this.conditionClass = conditionClass;
		}

		@Override
		public int getNumber() {
			return number;
		}

		@Override
		public String getDescription() {
			return description;
		}

		public String getConditionClass() {
			return conditionClass;
		}

		public List<Step> getSteps() {
			return steps;
		}
	}

	protected final List<Version> versions = new ArrayList<>();

	public void read(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException | SAXException ex) {
			throw new IOException("Not an update script: " + ex.getMessage(), ex);
		}
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("database-update")) {
			throw new IOException("Not an update script: " + root.getTagName());
		}
		versions.clear();
		NodeList list = root.getElementsByTagName("version");
		for (int i = 0; i < list.getLength(); i++) {
			Element v = (Element) list.item(i);
			Version version;
			try {
				version = new Version(Integer.parseInt(v.getAttribute("number").trim()), v.getAttribute("description"), v.hasAttribute("class") ? v.getAttribute("class").trim() : null);
			} catch (NumberFormatException ex) {
				throw new IOException("Bad version number " + v.getAttribute("number"));
			}
			for (Node n = v.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) {
					continue;
				}
				Element e = (Element) n;
				if (e.getTagName().equals("sql")) {
					String sql = e.getTextContent().trim();
					if (!sql.isEmpty()) {
						version.steps.add(new Step(sql, null, null, null, false));
					}
				} else if (e.getTagName().equals("csv")) {
					version.steps.add(new Step(null, e.getAttribute("table").trim(), e.getAttribute("resource").trim(), e.hasAttribute("class") ? e.getAttribute("class").trim() : null,
							Boolean.parseBoolean(e.getAttribute("delete"))));
				} else {
					throw new IOException("Unknown step " + e.getTagName() + " in version " + version.number);
				}
			}
			versions.add(version);
		}
		Collections.sort(versions, Comparator.comparingInt(Version::getNumber));
	}

	public List<Version> getVersions() {
		return versions;
	}

	/** The highest version number of the script, "0" for an empty script */
	public String getFinalVersion() {
		return String.valueOf(versions.isEmpty() ? 0 : versions.get(versions.size() - 1).number);
	}
}
