/*
 * Immutable pair of a hex checksum string and a decimal id, with the id given both as an int and
 * as its decimal text; for example, 42 gives "42".
 */
package com.valsato.beds.gui.configtab.bike.abs;

public class EbikeAbsIdAndChecksum {

  private final String absParIdDuChkSumHex;
  private final int absIdDuDec;

  public EbikeAbsIdAndChecksum(String absParIdDuChkSumHex, int absIdDuDec) {
    this.absParIdDuChkSumHex = absParIdDuChkSumHex;
    this.absIdDuDec = absIdDuDec;
  }

  public String getAbsParIdDuChkSumHex() {
    return absParIdDuChkSumHex;
  }

  public int getAbsIdDuDecInt() {
    return absIdDuDec;
  }

  public String getAbsIdDuDecString() {
    return Integer.toString(absIdDuDec);
  }

}
