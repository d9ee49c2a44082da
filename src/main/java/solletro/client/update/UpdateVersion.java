/*
 * Parses version text into a form that can be ordered, so an installed version can be checked
 * against a newer one. parse splits the matched text into dotted numbers, lowercase label tokens
 * and a channel taken from the first token. Build metadata after + is matched but kept nowhere, so
 * it never affects ordering. compareTo walks the numbers, then the channel, then the tokens, with
 * number and qualifier supplying zero padding and word ranks.
 */
package solletro.client.update;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A mod version read the way players spell it: a dotted numeric core, an
 * optional label with any separator (pre-releases like {@code -beta.2} or
 * post-releases like {@code post1}), and optional build metadata after
 * {@code +}. Text that fits none of this does not parse.
 */
final class UpdateVersion implements Comparable<UpdateVersion> {

	/**
	 * A leading {@code v}, dotted numeric core, optional label after {@code -},
	 * {@code .}, {@code _} or nothing (so {@code v0.0.1a} works), then optional
	 * {@code +build} metadata. {@code MC26.3} matches nothing.
	 */
	private static final Pattern VERSION =
			Pattern.compile("^[vV]?(\\d+(?:\\.\\d+)*)(?:[-._]?([a-zA-Z0-9][a-zA-Z0-9.-]*))?(?:\\+[a-zA-Z0-9.-]+)?$");

	/** Splits the label into its letter runs and digit runs. */
	private static final Pattern TOKEN = Pattern.compile("[a-zA-Z]+|[0-9]+");

	/**
	 * Each dotted part is a BigInteger, so long parts neither overflow nor compare as text.
	 */
	private final List<BigInteger> numbers;
	private final List<String> suffix;
	/**
	 * The channel is 1 for a post-release label, 0 for no label and -1 for any other label.
	 */
	private final int channel;

	private UpdateVersion(final List<BigInteger> numbers, final List<String> suffix, final int channel) {
		this.numbers = numbers;
		this.suffix = suffix;
		this.channel = channel;
	}

	/**
	 * Reads a version, or nothing when the text is missing, longer than 128
	 * characters or too odd to order at all.
	 *
	 * @param text the version text
	 * @return the parsed version, or empty
	 */
	static Optional<UpdateVersion> parse(final String text) {
		// The length is checked before trimming, so surrounding whitespace counts toward the 128.
		if (text == null || text.length() > 128) {
			return Optional.empty();
		}
		final Matcher matcher = VERSION.matcher(text.trim());
		if (!matcher.matches()) {
			return Optional.empty();
		}
		final List<BigInteger> numbers = new ArrayList<>();
		for (final String part : matcher.group(1).split("\\.")) {
			numbers.add(new BigInteger(part)); // dotted all-digit, so no sign or junk can throw
		}
		// The label is split into lowercase tokens; the first one picks the
		// channel and all of them are compared in order.
		final List<String> suffix = new ArrayList<>();
		// Letters and digits become separate tokens, and the dots or dashes between them are
		// dropped: beta.2 and Beta2 both give [beta, 2].
		final Matcher tokens = TOKEN.matcher(matcher.group(2) == null ? "" : matcher.group(2).toLowerCase(Locale.ROOT));
		while (tokens.find()) {
			suffix.add(tokens.group());
		}
		// Post-release labels rank above the plain release, every other label
		// below it; 0.1.0post1 ships on top of release 0.1.0.
		final int channel = suffix.isEmpty() ? 0 : switch (suffix.getFirst()) {
			case "hotfix", "fix", "patch", "post" -> 1;
			default -> -1;
		};
		return Optional.of(new UpdateVersion(List.copyOf(numbers), List.copyOf(suffix), channel));
	}

	/**
	 * Orders two versions: the dotted numbers, then the channel (post-release,
	 * release, other labels), then the label tokens one by one, with preview
	 * kinds from {@code dev} up to {@code rc} and numbers compared by value
	 * ({@code beta5} before {@code beta20}), and finally the token count.
	 *
	 * @param other the version compared against
	 * @return negative when this version is older
	 */
	@Override
	public int compareTo(final UpdateVersion other) {
		// Missing parts read as zero, so 1.2 and 1.2.0 compare equal here.
		final int length = Math.max(numbers.size(), other.numbers.size());
		for (int index = 0; index < length; index++) {
			final int order = number(index).compareTo(other.number(index));
			if (order != 0) {
				return order;
			}
		}
		// A channel difference settles the order before any token is read: 1.0-fix is newer than
		// 1.0, and 1.0-rc1 is older.
		final int channelOrder = Integer.compare(channel, other.channel);
		if (channelOrder != 0) {
			return channelOrder;
		}
		// Only the shared prefix of the two token lists is compared; rc against beta ranks 4 over
		// 2, so rc is newer.
		for (int index = 0; index < Math.min(suffix.size(), other.suffix.size()); index++) {
			final String mine = suffix.get(index);
			final String theirs = other.suffix.get(index);
			final boolean mineDigit = Character.isDigit(mine.charAt(0));
			final boolean theirDigit = Character.isDigit(theirs.charAt(0));
			final int order = mineDigit && theirDigit
					? new BigInteger(mine).compareTo(new BigInteger(theirs))
					// a number sorts before a word
					: mineDigit != theirDigit ? (mineDigit ? -1 : 1) : qualifier(mine).compareTo(qualifier(theirs));
			if (order != 0) {
				return order;
			}
		}
		// When one label is a prefix of the other, the shorter one sorts first, so 1.0-beta comes
		// before 1.0-beta1.
		return Integer.compare(suffix.size(), other.suffix.size());
	}

	/** The {@code index}-th dotted number, zero past the end. */
	private BigInteger number(final int index) {
		return index < numbers.size() ? numbers.get(index) : BigInteger.ZERO;
	}

	/** The sort key of a label word; {@code snapshot} reads as {@code dev}. */
	private static String qualifier(final String word) {
		return switch (word) {
			case "dev", "snapshot" -> "0";
			case "alpha", "a" -> "1";
			case "beta", "b" -> "2";
			case "pre", "preview" -> "3";
			case "rc" -> "4";
			// The prefix 5 keeps these words after rc in string order; gamma becomes 5gamma, which
			// ranks above rc's 4.
			default -> "5" + word; // unknown words sort among themselves, after known ones
		};
	}
}
