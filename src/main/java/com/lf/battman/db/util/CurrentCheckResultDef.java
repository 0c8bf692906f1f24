/*
 * Holds one current-check result: a capacity in mA plus five ratio strings, all public. The full
 * constructor sets every field, toString lists them in declaration order, and equals hands the
 * comparison to ObjectUtils2.isEqual.
 */
package com.lf.battman.db.util;

import com.lf.commons.util.ObjectUtils2;

public class CurrentCheckResultDef
{
  /**
   * The basic constructor leaves this and every other field null.
   */
  public Double capaInmA = null;
  public String ratioText = null;
  public String ratioStdCharge = null;
  public String ratioFstCharge = null;
  public String ratioStdDischarge = null;
  public String ratioFstDischarge = null;

  /**
   * Basic ctor.
   */
  public CurrentCheckResultDef()
  {
  }
  
  /**
   * ctor setting all values.
   */
  public CurrentCheckResultDef(
    final Double capaInmA,
    final String ratioText,
    final String ratioStdCharge,
    final String ratioFstCharge,
    final String ratioStdDischarge,
    final String ratioFstDischarge)
  {
    this.capaInmA = capaInmA;
    this.ratioText = ratioText;
    this.ratioStdCharge = ratioStdCharge;
    this.ratioFstCharge = ratioFstCharge;
    this.ratioStdDischarge = ratioStdDischarge;
    this.ratioFstDischarge = ratioFstDischarge;
  }

  @Override
  public String toString()
  {
    return "capaInmA=" + this.capaInmA + ", ratioText=" + this.ratioText + ", ratioStdCharge=" + this.ratioStdCharge + ", ratioFstCharge=" + this.ratioFstCharge +
           ", ratioStdDischarge=" + this.ratioStdDischarge + ", ratioFstDischarge=" + this.ratioFstDischarge;
  }
  
  /**
   * Compare to original object for detecting diff.
   * @param def compared object
   * @return true if they are the same
   */
  public boolean equals(final CurrentCheckResultDef def)
  {
    // The parameter type is CurrentCheckResultDef, so this overloads Object.equals rather than
    // overriding it. Calls made through an Object reference still compare identity.
    return ObjectUtils2.isEqual(this, def);
  }
}
