/*
 * Message record whose equality and hash depend only on message_id, so two records with the same
 * id count as one in sets. As a Joinable, its getContent yields the id, not the content text.
 */
package com.obneren.jinjiadoctor.data;

import com.obneren.jinjiadoctor.util.CollectionUtils;

public class SystemMessageBeen implements CollectionUtils.Joinable {
  public String message_id;
  public String content;
  public String created_time;
  public String is_read;

  /**
   * Hashes message_id only, matching equals. A null message_id throws inside getHashCode.
   */
  @Override
  public int hashCode() {
    return getHashCode(this.message_id);
  }

  /**
   * Starts at 17 and folds in each item as result * 31 + item.hashCode(), so one item with hash h
   * gives 527 + h.
   */
  static private int getHashCode(Object... items) {
    int result = 17;
    for (Object item : items) {
      result = result * 31 + item.hashCode();
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof SystemMessageBeen))
      return false;
    SystemMessageBeen other = (SystemMessageBeen) obj;
    return other.message_id.equals(this.message_id);
  }

  @Override
  public String getContent() {
    return message_id;
  }
}
