/*
 * Records logged traits of a string, some set from outside and some derived on demand from a
 * transient code point array. Because codePoints is transient, Lombok leaves it out of equals and
 * hashCode, and it is lost on serialization. After a round trip every derived getter returns null,
 * while the set fields survive. Null from a derived getter therefore means "no code points held",
 * which is kept apart from false.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = false)
@ToString
public class StringCharacteristics implements Serializable {

  private static final long serialVersionUID = 564960L;

  @Setter
  private Boolean allAlphaNummeric;
  @Setter
  private Boolean allDefinedCodePoints;
  @Setter
  private Boolean allLetterCharactersAreUpperCase;
  @Setter
  private Boolean allMRZ;
  @Setter
  private Boolean allUpperLowerCaseAZ;
  @Setter
  private Boolean containsAllASCII;
  @Setter
  private Boolean containsDiacritics;
  @Setter
  private Boolean containsMRZFiller;
  @Setter
  private Boolean containsWhitespace;
  @Setter
  private Integer count;
  @Setter
  private Boolean present;
  @Setter
  private String UnicodeBlocks;
  @Setter
  private String unicodeScripts;
  /**
   * The code points that the figures below are taken from; not logged itself.
   */
  @Setter
  @ToString.Exclude
  private transient int[] codePoints;

  public Boolean isPresent() {
    return present;
  }

  public Integer getLength() {
    return codePoints == null ? null : codePoints.length;
  }

  /**
   * An empty array returns null here, because the stream's min would be empty and getAsInt would
   * throw; for {65, 97} the result is 65.
   */
  public Integer getMinCodePoint() {
    return codePoints == null || codePoints.length == 0 ? null : java.util.Arrays.stream(codePoints).min().getAsInt();
  }

  public Integer getMaxCodePoint() {
    return codePoints == null || codePoints.length == 0 ? null : java.util.Arrays.stream(codePoints).max().getAsInt();
  }

  public Boolean hasUppercase() {
    return any(Character::isUpperCase);
  }

  public Boolean hasLowercase() {
    return any(Character::isLowerCase);
  }

  public Boolean hasDigits() {
    return any(Character::isDigit);
  }

  public Boolean hasWhitespace() {
    return any(Character::isWhitespace);
  }

  /**
   * Only ASCII symbols count, and the MRZ filler '<' is left out; for "A-1<" the '-' makes this
   * true, while "AB1<" gives false.
   */
  public Boolean hasPunctuation() {
    return any(cp -> cp != '<' && cp < 0x80 && !Character.isLetterOrDigit(cp) && !Character.isWhitespace(cp));
  }

  public Boolean hasNonAscii() {
    return any(cp -> cp > 0x7F);
  }

  /**
   * Only letters are checked, so digits and symbols in the Common script never count; "Ωa" gives
   * true, "a-1" gives false.
   */
  public Boolean hasNonLatin() {
    return any(cp -> Character.isLetter(cp) && Character.UnicodeScript.of(cp) != Character.UnicodeScript.LATIN);
  }

  public Boolean hasFillerChars() {
    return any(cp -> cp == '<');
  }

  public Boolean hasLineBreaks() {
    return any(cp -> cp == '\n' || cp == '\r');
  }

  /**
   * Shared by every has* method, so each one returns null rather than false when no code points
   * are held.
   */
  private Boolean any(java.util.function.IntPredicate test) {
    return codePoints == null ? null : java.util.Arrays.stream(codePoints).anyMatch(test);
  }

}
