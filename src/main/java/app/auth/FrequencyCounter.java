/*
 * Counts how often each int value is seen, and reports all the values that are tied for the
 * highest count.
 */
package app.auth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class FrequencyCounter {
   private final Map<Integer, Integer> counts = new HashMap<>();

   final void increment(int value) {
      // A value not yet seen counts from 0, so its first increment stores 1.
      Integer current = this.counts.get(value);
      Integer next;
      if(current == null) {
         next = Integer.valueOf(0);
      } else {
         next = current;
      }

      next = next.intValue() + 1;
      this.counts.put(value, next);
   }

   // Returns every key that shares the highest count
   final int[] getModes() {
      // Starting at -1 makes the first entry the mode. An empty counter returns an empty array.
      // For counts {3:2, 5:2, 7:1}, the result holds 3 and 5, in HashMap iteration order.
      int maxCount = -1;
      Collection<Integer> modes = new ArrayList<>();

      for(Map.Entry<Integer, Integer> entry : this.counts.entrySet()) {
         if(entry.getValue().intValue() > maxCount) {
            maxCount = entry.getValue().intValue();
            modes.clear();
            modes.add(entry.getKey());
            continue;
         }

         if(entry.getValue().intValue() == maxCount) {
            modes.add(entry.getKey());
         }
      }

      return PatternTable.toArray(modes);
   }
}
