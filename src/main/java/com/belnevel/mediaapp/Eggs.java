/*
 * Transforms a byte array by XOR-ing every byte with 0xF9 and then, if it is long enough, rotating
 * it right twice: first by 481 bytes, then by 184.
 */
package com.belnevel.mediaapp;

public class Eggs {
  public static byte[] decryptEgg (byte[] eggArray)
  {
    byte[] _eggArray = new byte[eggArray.length];
    for (int i=0; i<eggArray.length; i++) {
      _eggArray[i] = (byte) (eggArray[i] ^ 0xF9);
    }
    // For example, in a 500-byte array the last 481 bytes move to the front, followed by the first
    // 19 bytes.
    if (_eggArray.length > ((4*120) + 1)) {
      byte[] _eggArray2 = new byte[_eggArray.length];
      System.arraycopy(_eggArray, _eggArray.length - (4*120) - 1, _eggArray2, 0, (4*120) + 1);
      System.arraycopy(_eggArray, 0, _eggArray2, (4*120) + 1, _eggArray.length - (4*120) - 1);
      _eggArray = _eggArray2;
    }
    if (_eggArray.length > ((4*45) + 4)) {
      byte[] _eggArray2 = new byte[_eggArray.length];
      System.arraycopy(_eggArray, _eggArray.length - (4*45) - 4, _eggArray2, 0, (4*45) + 4);
      System.arraycopy(_eggArray, 0, _eggArray2, (4*45) + 4, _eggArray.length - (4*45) - 4);
      _eggArray = _eggArray2;
    }
    return _eggArray;
  }
}
