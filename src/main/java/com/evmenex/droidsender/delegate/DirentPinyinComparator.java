package com.evmenex.droidsender.delegate;

import java.util.Comparator;

final class DirentPinyinComparator
	implements Comparator {
  private int sortOrder;
  
  public DirentPinyinComparator(Global host) {
    sortOrder = 1;
  }

  /**
   * Orders by pinyin, ignoring case. sortOrder 1 is ascending and 2 is descending. Any other value
   * makes every pair compare equal.
   */
  private int comparePinyin(Global.DirentObj user0, Global.DirentObj user1) {
    int ret;
    if ((ret = user0.pinyin.compareToIgnoreCase(user1.pinyin)) == 0) return 0;
    if (sortOrder == 1) return (ret > 0) ? 1 : -1;
    if (sortOrder == 2) return (ret > 0) ? -1 : 1;
    return 0;
  }

  @Override
  public final int compare(Object left, Object right) {
    return this.comparePinyin((Global.DirentObj)left, (Global.DirentObj)right);
  }
}
