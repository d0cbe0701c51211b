/*
 * Maps eight run widths to a code from PatternTable. decodePattern first rounds the widths onto 17
 * equal modules and builds a bit pattern from the alternating runs. If that pattern is a known
 * code, it is returned. Otherwise the counters, taken as fractions of their total, are compared
 * against patternWeights, which the static block computes once from every table code. The nearest
 * code by squared distance is returned.
 */
package app.auth;

import java.lang.reflect.Array;

final class PatternDecoder {
   private static final float[][] patternWeights;

   static {
      // One row per table code, each with eight run-length ratios.
      patternWeights = (float[][])Array.newInstance(Float.TYPE, new int[]{PatternTable.codes.length, 8});

      for(int row = 0; row < PatternTable.codes.length; ++row) {
         int bits = PatternTable.codes[row];
         int currentBit = bits & 1;

         for(int run = 0; run < 8; ++run) {
            float runLength;
            // Counts the low bits equal to currentBit, shifting them off, to get the length of one
            // run.
            for(runLength = 0.0F; (bits & 1) == currentBit; bits >>= 1) {
               ++runLength;
            }

            currentBit = bits & 1;
            // Runs are read from the least significant end, so they fill the row from index 7
            // backward. Dividing by 17 puts them on the same scale as counter/total; a 3-module
            // run becomes about 0.176.
            patternWeights[row][8 - run - 1] = runLength / 17.0F;
         }
      }

   }

   /**
    * counters needs at least eight entries, because the ratio step reads indexes 0 through 7.
    */
   static int decodePattern(int[] counters) {
      int total = 0;
      for(int counter : counters) {
         total += counter;
      }

      float width = (float)total;
      int[] moduleCounts = new int[8];
      int index = 0;
      int covered = 0;

      for(int module = 0; module < 17; ++module) {
         // Each module is sampled at its center, width/34 plus module times width/17. For counters
         // [3, 1, ...] with total 17, the samples fall at 0.5, 1.5, 2.5 and 3.5. The first counter
         // gets modules 0 to 2, then moves on once 3 is at or below 3.5.
         if(counters[index] + covered <= width / 34.0F + (float)module * width / 17.0F) {
            covered += counters[index];
            ++index;
         }

         ++moduleCounts[index];
      }

      long pattern = 0L;

      for(int i = 0; i < 8; ++i) {
         for(int j = 0; j < moduleCounts[i]; ++j) {
            // Even runs add 1 bits and odd runs add 0 bits, with the first run ending up most
            // significant.
            pattern = pattern << 1 | (long)(i % 2 == 0 ? 1 : 0);
         }
      }

      int code = (int)pattern;
      if(PatternTable.indexOf(code) == -1) {
         code = -1;
      }

      if(code != -1) {
         return code;
      }

      // No exact match: take the known pattern closest by squared distance
      int sum = 0;
      for(int counter : counters) {
         sum += counter;
      }

      float[] ratios = new float[8];
      // With a sum of 0 or 1 the ratios stay zero, so the row with the smallest squared weights
      // wins.
      if(sum > 1) {
         for(int i = 0; i < 8; ++i) {
            ratios[i] = (float)counters[i] / sum;
         }
      }

      float bestDistance = Float.MAX_VALUE;
      int bestCode = -1;

      for(int row = 0; row < patternWeights.length; ++row) {
         float distance = 0.0F;
         float[] weights = patternWeights[row];

         for(int i = 0; i < 8; ++i) {
            float diff = weights[i] - ratios[i];
            distance += diff * diff;
            // Distance only grows as terms are added, so a row is abandoned once it cannot beat
            // the best.
            if(distance >= bestDistance) {
               break;
            }
         }

         if(distance < bestDistance) {
            bestDistance = distance;
            bestCode = PatternTable.codes[row];
         }
      }

      // -1 is returned only when patternWeights has no rows, because any finite distance beats
      // Float.MAX_VALUE.
      return bestCode;
   }
}
