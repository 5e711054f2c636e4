package com.evmenex.droidsender.delegate;

import java.util.Comparator;

final class DevicePinyinComparator
	implements Comparator {
  public DevicePinyinComparator(Global host) {}

  /**
   * Ascending pinyin order that ignores case, with the result clamped to -1, 0 or 1.
   */
  private static int comparePinyin(Global.DeviceObj user0, Global.DeviceObj user1) {
    int ret;
    if ((ret = user0.pinyin.compareToIgnoreCase(user1.pinyin)) == 0) return 0;
    return (ret > 0) ? 1 : -1;
  }

  @Override
  public final int compare(Object left, Object right) {
    return comparePinyin((Global.DeviceObj)left, (Global.DeviceObj)right);
  }
}
