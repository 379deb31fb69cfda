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

  /**
   * All fields are wrapper types, so null means a value was not recorded, which is distinct from
   * false or zero.
   */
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

}
