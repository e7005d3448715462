/*
 * Orders Map entries by their String keys, comparing char values one by one, so a key that is a
 * prefix of another sorts first.
 */
package com.bellefen.fcsdk.sdk.internal;

import java.util.Comparator;
import java.util.Map;

public final class EntryKeyComparator implements Comparator {

  @Override
  @SuppressWarnings("unchecked")
  public int compare(Object l, Object r) {
    Map.Entry leftEntry = (Map.Entry) l;
    Map.Entry rightEntry = (Map.Entry) r;
    char[] lChars = ((String) leftEntry.getKey()).toCharArray();
    char[] rChars = ((String) rightEntry.getKey()).toCharArray();
    int i;
    for (i = 0; i < lChars.length && i < rChars.length; i++) {
      if (lChars[i] > rChars[i]) {
        return 1;
      } else if (lChars[i] < rChars[i]) {
        return -1;
      }
    }
    // Example: "ab" against "abc" leaves the loop at i 2, equal to the left length, so the result
    // is -1.
    if (lChars.length == rChars.length) {
      return 0;
    } else if (i == lChars.length) {
      return -1;
    } else if (i == rChars.length) {
      return 1;
    }
    return 0;
  }
}
