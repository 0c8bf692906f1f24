/*
 * Stand-in for the framework type com.lf.commons.db.exchange.GeneratorUtils, which is not available here.
 * Random test data for the data generator. Each getRandomX(count, percent) returns count values of
 * which about percent % are filled; the others are empty strings (null for dates).
 */
package com.lf.commons.db.exchange;

import com.lf.commons.i18n.Language;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.function.Supplier;

public class GeneratorUtils {

	private static final Random RANDOM = new Random();

	private static final String[] MALE_NAMES = { "Adam", "Ben", "Carl", "David", "Erik", "Frank", "George", "Henry", "Ivan", "John", "Karl", "Leo", "Martin", "Noah", "Oscar", "Paul", "Peter",
			"Robert", "Simon", "Thomas" };

	private static final String[] FEMALE_NAMES = { "Anna", "Clara", "Diana", "Emma", "Eva", "Frieda", "Grace", "Hannah", "Ida", "Julia", "Laura", "Maria", "Nina", "Olivia", "Paula", "Rose",
			"Sarah", "Tina", "Vera", "Zoe" };

	private static final String[] LAST_NAMES = { "Baker", "Becker", "Brown", "Clark", "Fischer", "Garcia", "Hoffmann", "Jones", "Klein", "Lopez", "Miller", "Meyer", "Schmidt", "Smith",
			"Taylor", "Wagner", "Walker", "Weber", "White", "Wilson" };

	private static final String[] TITLES = { "Dr.", "Prof.", "Prof. Dr.", "Dipl.-Ing." };

	private static final String[] STREETS = { "Main Street", "High Street", "Park Road", "Church Lane", "Station Road", "Mill Lane", "Oak Avenue", "Lake View", "Market Square",
			"River Road" };

	private static final String[] TOWNS = { "Springfield", "Riverside", "Fairview", "Greenville", "Kingston", "Milton", "Newport", "Oakland", "Salem", "Winchester" };

	private static final String[] STATES = { "North", "South", "East", "West", "Central", "Upper", "Lower" };

	private static final String[] POSITIONS = { "Manager", "Engineer", "Technician", "Buyer", "Sales", "Assistant", "Director", "Consultant" };

	private static final String[] CATEGORIES = { "Private", "Business", "Reseller", "Partner", "School", "Club" };

	private static final String[] WORDS = { "battery", "charger", "order", "delivery", "call", "back", "please", "new", "customer", "contact", "invoice", "sent", "open", "question" };

	private static final String[] DOMAINS = { "example.com", "example.org", "example.net" };

	private GeneratorUtils() {
	}

	private static String[] fill(int count, int percent, Supplier<String> value) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = RANDOM.nextInt(100) < percent ? value.get() : "";
		}
		return values;
	}

	private static String pick(String[] values) {
		return values[RANDOM.nextInt(values.length)];
	}

	private static String digits(int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(RANDOM.nextInt(10));
		}
		return b.toString();
	}

	public static String[] getRandomFirstNames(int count, int percent) {
		return fill(count, percent, () -> RANDOM.nextBoolean() ? pick(MALE_NAMES) : pick(FEMALE_NAMES));
	}

	/** True if the first name is one of the male names the generator uses */
	public static boolean isMale(String firstName) {
		return Arrays.asList(MALE_NAMES).contains(firstName);
	}

	public static String[] getRandomLastNames(int count, int percent) {
		return fill(count, percent, () -> pick(LAST_NAMES));
	}

	public static String[] getRandomTitles(int count, int percent) {
		return fill(count, percent, () -> pick(TITLES));
	}

	public static String[] getRandomStreets(int count, int percent) {
		return fill(count, percent, () -> pick(STREETS));
	}

	public static String[] getRandomPostalCodes(int count, int percent) {
		return fill(count, percent, () -> digits(5));
	}

	public static String[] getRandomTowns(int count, int percent) {
		return fill(count, percent, () -> pick(TOWNS));
	}

	public static String[] getRandomStates(int count, int percent) {
		return fill(count, percent, () -> pick(STATES));
	}

	/** Pairs of country name (in the language) and ISO 3166 code */
	public static String[][] getRandomCountries(int count, Language language, int percent) {
		String[] codes = Locale.getISOCountries();
		Locale locale = language != null ? language.getJavaLocale() : Locale.ENGLISH;
		String[][] values = new String[count][];
		for (int i = 0; i < count; i++) {
			String code = RANDOM.nextInt(100) < percent ? pick(codes) : null;
			values[i] = code != null ? new String[] { new Locale("", code).getDisplayCountry(locale), code } : new String[] { "", "" };
		}
		return values;
	}

	/** ISO 639-2 language codes (ISO 639-1 if twoLetterCodes) */
	public static String[] getRandomLanguages(int count, int percent, boolean twoLetterCodes) {
		String[] codes = Locale.getISOLanguages();
		return fill(count, percent, () -> {
			String code = pick(codes);
			return twoLetterCodes ? code : new Locale(code).getISO3Language();
		});
	}

	public static String[] getRandomPhoneNumbers(int count, int percent) {
		return fill(count, percent, () -> "+" + (1 + RANDOM.nextInt(98)) + " " + digits(3) + " " + digits(7));
	}

	public static String[] getRandomEmails(int count, int percent) {
		return fill(count, percent, () -> (pick(FEMALE_NAMES) + "." + pick(LAST_NAMES)).toLowerCase() + "@" + pick(DOMAINS));
	}

	public static String[] getRandomURLs(int count, int percent) {
		return fill(count, percent, () -> "https://www." + pick(LAST_NAMES).toLowerCase() + "." + pick(DOMAINS));
	}

	public static String[] getRandomUserIDs(int count, int percent) {
		return fill(count, percent, () -> pick(LAST_NAMES).toLowerCase() + digits(2));
	}

	public static String[] getRandomPositions(int count, int percent) {
		return fill(count, percent, () -> pick(POSITIONS));
	}

	public static String[] getRandomComments(int count, int percent) {
		return fill(count, percent, () -> {
			StringBuilder b = new StringBuilder(pick(WORDS));
			for (int i = RANDOM.nextInt(8); i >= 0; i--) {
				b.append(' ').append(pick(WORDS));
			}
			return b.toString();
		});
	}

	public static String[] getRandomCategories(int count, int percent) {
		return fill(count, percent, () -> pick(CATEGORIES));
	}

	/** Row states, mostly active: "A", "I" or "D" */
	public static String[] getRandomRowStates(int count, int percent) {
		return fill(count, percent, () -> {
			int n = RANDOM.nextInt(10);
			return n < 7 ? "A" : n < 9 ? "I" : "D";
		});
	}

	/** Times between the two dates (in either order); null where not filled */
	public static Date[] getRandomDates(int count, Date first, Date second, int percent) {
		long from = Math.min(first.getTime(), second.getTime());
		long span = Math.abs(second.getTime() - first.getTime());
		Date[] values = new Date[count];
		for (int i = 0; i < count; i++) {
			values[i] = RANDOM.nextInt(100) < percent ? new Date(from + (span > 0 ? (long) (RANDOM.nextDouble() * span) : 0L)) : null;
		}
		return values;
	}
}
