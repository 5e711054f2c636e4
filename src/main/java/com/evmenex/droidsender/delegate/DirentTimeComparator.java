package com.evmenex.droidsender.delegate;

import java.util.Comparator;

final class DirentTimeComparator
	implements Comparator {
  private int sortOrder;
  
  DirentTimeComparator(Global host, int order) {
    sortOrder = order;
  }

  /**
   * Orders by modifytime. sortOrder 3 puts older entries first and 4 puts newer first. Any other
   * value compares equal.
   */
  private int compareModifyTime(Global.DirentObj user0, Global.DirentObj user1) {
    long ret;
    if ((ret = user0.modifytime - user1.modifytime) == 0) return 0;
    if (sortOrder == 3) return (ret > 0) ? 1 : -1;
    if (sortOrder == 4) return (ret > 0) ? -1 : 1;
    return 0;
  }

  @Override
  public final int compare(Object left, Object right) {
    return compareModifyTime((Global.DirentObj)left, (Global.DirentObj)right);
  }
}
