/*
 * Code-point helpers for checking and cleaning text. They convert strings to code-point lists,
 * arrays and sets and back, and strip whitespace and the '<' filler. They also test text against
 * alphabets (MRZ characters, ASCII letters), case, diacritics, Unicode blocks and scripts. Most
 * methods return an empty OptionalObject or OptionalBoolean for null or empty input instead of
 * throwing; matchesAccepted throws when its accepted set is null or empty.
 * Character.UnicodeScript.of is looked up by reflection once in the constructor, and
 * getUnicodeScripts returns empty when that lookup failed. sanitizeText chains toCodePointArray,
 * filterCodePoints and codePointsToString.
 */
package nl.galtatia.logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class CodePointUtils {

  /**
   * The filler code point '<'. Several checks can skip it, and trimFiller turns it into spaces.
   */
  private static final int FILLER = "<".codePointAt(0);
  static final int SPACE = " ".codePointAt(0);
  /**
   * The repeated '0' collapses when this is turned into a set, leaving digits, '<' and uppercase A
   * to Z.
   */
  private static final String MRZ_CHARS = "01234567890<ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * NFD splits an accented letter into a base letter plus combining marks, which hasDiacritics
   * depends on.
   */
  private static final Normalizer.Form NORMALIZATION_FORM = Normalizer.Form.NFD;

  private static abstract class CodePointUtilsHolder {
    static final CodePointUtils instance = new CodePointUtils();
  }

  /**
   * Singleton
   * @return The instance
   */
  public static CodePointUtils getInstance() {
    return CodePointUtilsHolder.instance;
  }

  /**
   * Whether {@code Character.UnicodeScript.of} could be found by reflection.
   */
  private final boolean unicodeScriptAvailable;

  private final Method unicodeScriptOf;

  /**
   * Field initializers run before the constructor body. The literal is non-empty, so
   * toCodePointSet returns a present, unmodifiable set here.
   */
  private final Set<Integer> checkDigitChars = (Set<Integer>) toCodePointSet(
      MRZ_CHARS).get();
  /**
   * The literal holds only ASCII letters and no digits. Its repeated letter collapses in the set.
   */
  private final Set<Integer> alphaNumericChars = (Set<Integer>) toCodePointSet(
      "ABCDEFGHIJKLMNOPQRSTUVWXYXZabcdefghijklmnopqrstuvwxyz").get();

  /**
   * unicodeScriptOf is null exactly when unicodeScriptAvailable is false; getUnicodeScripts checks
   * the flag before invoking the method.
   */
  CodePointUtils() {
    final OptionalObject opt = findUnicodeScriptOf();
    unicodeScriptAvailable = opt.isPresent();
    if (unicodeScriptAvailable) {
      unicodeScriptOf = (Method) opt.get();
    } else {
      unicodeScriptOf = null;
    }
  }

  //@pure
  OptionalObject findUnicodeScriptOf() {
    // getClasses returns the public member classes and interfaces of Character, and the nested
    // UnicodeScript enum is searched among them by simple name.
    final Class<?>[] classes = Character.class.getClasses();
    return findClassMethod("UnicodeScript", "of", classes);
  }

  /**
   * Takes the first class whose simple name matches and searches only its public methods. Any null
   * or empty argument gives empty.
   */
  OptionalObject findClassMethod(final String aName,
                                 final String aMethod,
                                 final Class<?>[] aClasses) {
    if (null == aName) {
      return OptionalObject.empty();
    }
    if (aName.isEmpty()) {
      return OptionalObject.empty();
    }
    if (null == aMethod) {
      return OptionalObject.empty();
    }
    if (aMethod.isEmpty()) {
      return OptionalObject.empty();
    }
    if (null == aClasses) {
      return OptionalObject.empty();
    }
    if (0 == aClasses.length) {
      return OptionalObject.empty();
    }
    Class<?> clazz = null;
    for (Class<?> cand : aClasses) {
      if (cand.getSimpleName().equals(aName)) {
        clazz = cand;
        break;
      }
    }
    if (null == clazz) {
      return OptionalObject.empty();
    }
    //noinspection ConstantConditions
    return findMethodByName(aMethod, clazz.getMethods());
  }

  OptionalObject findMethodByName(final String aMethod,
                                  final Method[] aMethods) {
    if (null == aMethod) {
      return OptionalObject.empty();
    }
    if (aMethod.isEmpty()) {
      return OptionalObject.empty();
    }
    if (null == aMethods) {
      return OptionalObject.empty();
    }
    if (0 == aMethods.length) {
      return OptionalObject.empty();
    }
    // Matching is by name only, ignoring parameter types, so with overloads the first one in array
    // order wins.
    Method method = null;
    for (Method cand : aMethods) {
      if (cand.getName().equals(aMethod)) {
        method = cand;
        break;
      }
    }
    if (null == method) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(method);
  }

  /**
   * Converts a list of code points into an int array.
   * @param aCps The code points
   * @return The code points as int array
   */
  OptionalObject toIntArray(final List<Integer> aCps) {
    if (null == aCps) {
      return OptionalObject.empty();
    }
    if (aCps.isEmpty()) {
      return OptionalObject.empty();
    }
    final int[] cps = new int[aCps.size()];
    final Iterator<Integer> it = aCps.iterator();
    // The iterator keeps this linear for any List implementation. A null element would throw
    // NullPointerException when unboxed.
    for (int i = 0; i < cps.length; i++) {
      cps[i] = it.next();
    }
    return OptionalObject.of(cps);
  }

  /**
   * Example with aIgnoreFiller true: "AB< C" gives code points A, B, '<', space, C, which filter
   * to A, B, C and return "ABC". Text made only of whitespace and fillers gives empty.
   */
  OptionalObject sanitizeText(final boolean aIgnoreFiller, final String aText) {
    final OptionalObject optCp = toCodePointArray(aText);
    if (!optCp.isPresent()) {
      return OptionalObject.empty();
    }
    final OptionalObject optFilteredCps = filterCodePoints(aIgnoreFiller, (int[]) optCp.get());
    if (!optFilteredCps.isPresent()) {
      return OptionalObject.empty();
    }
    return codePointsToString((int[]) optFilteredCps.get());
  }

  /**
   * Filters white space and optional filler.
   * @param aCodePoints The original code points
   * @param aIgnoreFiller Whether to ignore a filler character
   * @return The result, which may be empty, but not null
   */
  OptionalObject filterCodePoints(final boolean aIgnoreFiller,
                                  final int... aCodePoints) {
    if (null == aCodePoints) {
      return OptionalObject.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalObject.empty();
    }
    final List<Integer> intList = new ArrayList<>();
    for (int cp : aCodePoints) {
      if (aIgnoreFiller && FILLER == cp) {
        continue;
      }
      if (Character.isWhitespace(cp)) {
        continue;
      }
      intList.add(Integer.valueOf(cp));
    }
    // When every code point was dropped, toIntArray gets an empty list and returns empty rather
    // than a zero-length array.
    return toIntArray(intList);
  }

  /**
   * Checks whether the text contains combining diacritical marks after decomposition.
   *
   * @param aStr The text to check
   * @return true if the text has a diacritic mark (e.g. accent), false if not.
   */
  OptionalBoolean hasDiacritics(final String aStr) {
    if (null == aStr) {
      return OptionalBoolean.empty();
    }
    // After NFD, 'é' becomes 'e' followed by U+0301, which lies in the Combining Diacritical Marks
    // block (U+0300 to U+036F) that the pattern tests. An empty string gives a present false.
    final String temp = Normalizer.normalize(aStr, NORMALIZATION_FORM);
    // (?s) lets .* cross line breaks, so matches() covers multi-line text. The pattern is compiled
    // again on every call.
    final Pattern pattern = Pattern.compile("(?s).*\\p{InCombiningDiacriticalMarks}.*");
    return OptionalBoolean.of(pattern.matcher(temp).matches());
  }

  OptionalBoolean containsFiller(final int[] aCodePoints) {
    if (null == aCodePoints) {
      return OptionalBoolean.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalBoolean.empty();
    }
    for (int cp : aCodePoints) {
      if (FILLER == cp) {
        return OptionalBoolean.of(true);
      }
    }
    return OptionalBoolean.of(false);
  }

  OptionalBoolean isAlphanumeric(final int[] aCodePoints, final boolean aIgnoreFiller) {
    if (null == aCodePoints) {
      return OptionalBoolean.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalBoolean.empty();
    }
    // isLetterOrDigit accepts letters and digits of any script, not only ASCII. once stays false
    // when only whitespace or skipped fillers were seen, so " < " with aIgnoreFiller gives false.
    boolean once = false;
    for (int cp : aCodePoints) {
      if (Character.isWhitespace(cp)) {
        continue;
      }
      if (aIgnoreFiller) {
        if (FILLER == cp) {
          continue;
        }
      }
      if (!Character.isLetterOrDigit(cp)) {
        return OptionalBoolean.of(false);
      } else {
        once = true;
      }
    }
    return OptionalBoolean.of(once);
  }

  /**
   * @param aCodePoints The code points to check
   * @param aIgnoreFiller Whether to ignore a filler character
   * @param aAcceptedCodePoints Accepted code points
   * @return Whether alphabet is accepted
   */
  OptionalBoolean matchesAccepted(final int[] aCodePoints,
                                  final boolean aIgnoreFiller,
                                  final Set<Integer> aAcceptedCodePoints) {
    if (null == aCodePoints) {
      return OptionalBoolean.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalBoolean.empty();
    }
    if (null == aAcceptedCodePoints) {
      throw new NullPointerException(
          "AcceptedCodePoints should not be null");
    }
    if (aAcceptedCodePoints.isEmpty()) {
      throw new IllegalArgumentException(
          "AcceptedCodePoints should not be empty");
    }
    // Whitespace is not skipped here and fails unless the accepted set contains it. once makes
    // input made only of skipped fillers report false.
    boolean once = false;
    for (int cp : aCodePoints) {
      if (aIgnoreFiller && FILLER == cp) {
        continue;
      }
      if (!aAcceptedCodePoints.contains(cp)) {
        return OptionalBoolean.of(false);
      } else {
        once = true;
      }
    }
    return OptionalBoolean.of(once);
  }

  /**
   * The distinct code points above the MRZ alphabet's range ('0' to 'Z'), as "U+00C9".
   */
  OptionalObject describeHigherCodePoints(final int[] aCodePoints) {
    // The range starts at 'Z' + 1 = 0x5B, so '[' and lowercase letters such as 'a' (U+0061) are
    // reported too.
    return describeCodePoints(aCodePoints, 'Z' + 1, Integer.MAX_VALUE);
  }

  /**
   * The distinct code points below the MRZ alphabet's range ('0' to 'Z'), as "U+0020".
   */
  OptionalObject describeLowerCodePoints(final int[] aCodePoints) {
    // The range ends at '0' - 1 = 0x2F. Code points between '0' and 'Z', including '<', ':' and
    // '@', fall in neither this method nor describeHigherCodePoints.
    return describeCodePoints(aCodePoints, 0, '0' - 1);
  }

  /**
   * Both bounds are inclusive. The TreeSet removes duplicates and sorts the labels. %04X pads to
   * at least four hex digits, so U+1F600 keeps five. A zero-length array or no hits gives empty.
   */
  private OptionalObject describeCodePoints(final int[] aCodePoints, final int aLow, final int aHigh) {
    if (null == aCodePoints) {
      return OptionalObject.empty();
    }
    final Set<String> described = new TreeSet<>();
    for (int cp : aCodePoints) {
      if (cp >= aLow && cp <= aHigh) {
        described.add(String.format("U+%04X", cp));
      }
    }
    if (described.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(described.toArray(new String[described.size()]));
  }

  OptionalObject trimFiller(final String aText) {
    if (null == aText) {
      return OptionalObject.empty();
    }
    // Fillers become spaces, and trim then drops leading and trailing characters up to U+0020.
    // Inner fillers stay as spaces, so "<<DOE<<JOHN<<" becomes "DOE  JOHN".
    final String temp = aText.replace((char) FILLER, (char) SPACE).trim();
    if (temp.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(temp);
  }

  OptionalBoolean containsWhitespace(final int[] aCodePoints) {
    if (null == aCodePoints) {
      return OptionalBoolean.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalBoolean.empty();
    }
    for (final int cp : aCodePoints) {
      if (Character.isWhitespace(cp)) {
        return OptionalBoolean.of(true);
      }
    }
    return OptionalBoolean.of(false);
  }

  OptionalBoolean isLatinAlphabet(final int[] aCodePoints, final boolean aFiller) {
    // alphaNumericChars holds only letters, so for example "AB1" gives false.
    return matchesAccepted(aCodePoints, aFiller, alphaNumericChars);
  }

  /**
   * Called from field initializers before the constructor body runs, so it must not read
   * unicodeScriptOf or the alphabet sets. The result is sorted, duplicate-free and unmodifiable.
   */
  OptionalObject toCodePointSet(final String aText) {
    if (null == aText) {
      return OptionalObject.empty();
    }
    if (aText.isEmpty()) {
      return OptionalObject.empty();
    }
    final Set<Integer> result = new TreeSet<>();
    result.addAll((Collection<Integer>) toCodePointList(aText).get());
    return OptionalObject.of(Collections.unmodifiableSet(result));
  }

  /**
   * @param aCodePoints - the code points to check
   * @return true if all code points have a Unicode representation, false otherwise
   */
  OptionalBoolean isAllDefined(final int[] aCodePoints) {
    if (null == aCodePoints) {
      return OptionalBoolean.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalBoolean.empty();
    }
    for (final int cp : aCodePoints) {
      // isDefined is false for unassigned code points, so one such code point makes the whole
      // result false.
      if (!Character.isDefined(cp)) {
        return OptionalBoolean.of(false);
      }
    }
    return OptionalBoolean.of(true);
  }

  /**
   * Converts a string into an array of code points.
   * @param input The input string
   * @return The code points as int array
   */
  OptionalObject toCodePointArray(final String input) {
    // A null or empty string stops here with empty, because toCodePointList returns empty for
    // both.
    final OptionalObject optCpl = toCodePointList(input);
    if (!optCpl.isPresent()) {
      return OptionalObject.empty();
    }
    return toIntArray((List) optCpl.get());
  }



  OptionalBoolean isUpperCase(final int[] aCodePoints) {
    if (null == aCodePoints) {
      return OptionalBoolean.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalBoolean.empty();
    }
    // Each letter overwrites result, so only the last letter decides: "abC" gives true, "ABc"
    // false, and text with no letters gives false.
    boolean result = false;
    for (int cp : aCodePoints) {
      if (Character.isLetter(cp)) {
        result = Character.isUpperCase(cp);
      }
    }
    return OptionalBoolean.of(result);
  }

  //@pure
  OptionalObject toCodePointList(final String aText) {
    if (null == aText) {
      return OptionalObject.empty();
    }
    if (aText.isEmpty()) {
      return OptionalObject.empty();
    }
    final List<Integer> codePoints = new ArrayList<>();
    for (int offset = 0; offset < aText.length(); ) {
      final int cp = aText.codePointAt(offset);
      codePoints.add(Integer.valueOf(cp));
      // Advancing by charCount steps over both halves of a surrogate pair, so U+1F600 yields one
      // entry instead of two. A lone surrogate yields its own code unit.
      offset += Character.charCount(cp);
    }
    return OptionalObject.of(codePoints);
  }

  OptionalBoolean isMrzAlphabet(final int[] aCodePoints) {
    // The filler is not skipped, but '<' is in the MRZ set anyway. Whitespace and lowercase
    // letters make the result false.
    return matchesAccepted(aCodePoints, false, checkDigitChars);
  }

  OptionalObject codePointsToString(final int... aCodePoints) {
    if (null == aCodePoints) {
      return OptionalObject.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalObject.empty();
    }
    final StringBuilder sb = new StringBuilder();
    for (int cp : aCodePoints) {
      // Undefined code points are dropped silently. If all are dropped, the empty string leads to
      // an empty result below.
      if (Character.isDefined(cp)) {
        sb.append(Character.toChars(cp));
      }
    }
    final String retval = sb.toString();
    if (retval.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(retval);
  }

  /**
   * Unicode block names of the defined code points.
   *
   * @param aCodePoints The code points
   * @return The sorted block names
   */
  OptionalObject getUnicodeBlocks(final int[] aCodePoints) {
    if (null == aCodePoints) {
      return OptionalObject.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalObject.empty();
    }
    final Set<String> blocks = new TreeSet<>();
    for (int cp : aCodePoints) {
      final String blockName;
      if (!Character.isDefined(cp)) {
        continue;
      }
      // Block names come from the constants, for example BASIC_LATIN. UnicodeBlock.of returns null
      // for a code point in no block, which is skipped.
      final Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(cp);
      if (null == unicodeBlock) {
        continue;
      }
      blockName = unicodeBlock.toString();
      blocks.add(blockName);
    }
    if (blocks.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(blocks.toArray(new String[blocks.size()]));
  }

  OptionalObject getUnicodeScripts(final int[] aCodePoints) {
    if (null == aCodePoints) {
      return OptionalObject.empty();
    }
    if (0 == aCodePoints.length) {
      return OptionalObject.empty();
    }
    if (!unicodeScriptAvailable) {
      return OptionalObject.empty();
    }
    final Set<String> scripts = new TreeSet<>();
    for (final int cp : aCodePoints) {
      final Object script;
      if (!Character.isDefined(cp)) {
        continue;
      }
      // The method is static, so the receiver is null. cp is boxed to Integer, which reflection
      // unwraps to int. Any reflection failure breaks the loop and keeps the scripts gathered so
      // far, or gives empty if there are none.
      try {
        script = unicodeScriptOf.invoke(null, cp);
      } catch (IllegalAccessException ex) {
        break;
      } catch (IllegalArgumentException ex) {
        break;
      } catch (InvocationTargetException ex) {
        break;
      }
      if (null == script) {
        continue;
      }
      scripts.add(script.toString());
    }
    if (scripts.isEmpty()) {
      return OptionalObject.empty();
    }
    return OptionalObject.of(scripts.toArray(new String[scripts.size()]));
  }


}
