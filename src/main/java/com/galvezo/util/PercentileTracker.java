package com.galvezo.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Estimates rolling percentiles for a stream of {@code float} values with a given maximum weight.
 *
 * <p>Values can be added using {@link #addSample(int, float)} and a given percentile can be
 * retrieved using {@link #getPercentile(float)}.
 */
public class PercentileTracker {

  private final int maxWeight;
  private final Sample[] recycledSamples;
  private final ArrayList<Sample> samples;

  private int totalWeight;
  /**
   * Number of spare Sample objects in recycledSamples, at most 5.
   */
  private int recycledCount;
  private int nextIndex;
  // Maintain sort state to recognize sequences of repeated percentile calculations.
  private int sortOrder;

  public PercentileTracker(int maxWeight) {
    this.maxWeight = maxWeight;
    recycledSamples = new Sample[5];
    samples = new ArrayList<>();
    sortOrder = -1;
  }

  /**
   * Adds a single value with a given {@code weight} to the percentile tracker.
   *
   * @param weight The weight of the value.
   * @param value The value.
   */
  public void addSample(int weight, float value) {
    // The trim below takes the oldest sample from the head, so the list must be in insertion
    // order.
    sortByIndex();
    Sample newSample;
    if (recycledCount > 0) {
      newSample = recycledSamples[--recycledCount];
    } else {
      newSample = new Sample();
    }
    newSample.index = nextIndex++;
    newSample.weight = weight;
    newSample.value = value;
    samples.add(newSample);
    totalWeight += weight;
    // Trims the oldest weight until the total fits. With maxWeight 10 and total 12, an oldest
    // weight of 5 drops to 3. An oldest weight of 1 is removed, and the loop goes on with an
    // excess of 1.
    while (totalWeight > maxWeight) {
      int excessWeight = totalWeight - maxWeight;
      Sample oldestSample = samples.get(0);
      if (oldestSample.weight <= excessWeight) {
        totalWeight -= oldestSample.weight;
        samples.remove(0);
        if (recycledCount < 5) {
          recycledSamples[recycledCount++] = oldestSample;
        }
      } else {
        oldestSample.weight -= excessWeight;
        totalWeight -= excessWeight;
      }
    }
  }

  /**
   * Returns the value at the given {@code percentile} from the samples.
   *
   * @param percentile The percentile.
   * @return The requested percentile or {@link Float#NaN} if there are no samples in the tracker.
   */
  public float getPercentile(float percentile) {
    sortByValue();
    // With weights 2,3,5 sorted by value and percentile 0.5, desired is 5, so the second value is
    // returned.
    float desiredWeight = percentile * totalWeight;
    int accumulatedWeight = 0;
    for (int i = 0; i < samples.size(); i++) {
      Sample currentSample = samples.get(i);
      accumulatedWeight += currentSample.weight;
      if (accumulatedWeight >= desiredWeight) {
        return currentSample.value;
      }
    }
    // Reached on an empty list or when float rounding leaves the target above the total weight.
    return samples.isEmpty() ? Float.NaN : samples.get(samples.size() - 1).value;
  }

  private void sortByIndex() {
    if (sortOrder != 1) {
      Collections.sort(samples, INDEX_COMPARATOR);
      sortOrder = 1;
    }
  }

  private void sortByValue() {
    if (sortOrder != 0) {
      Collections.sort(samples, VALUE_COMPARATOR);
      sortOrder = 0;
    }
  }

  private static class Sample {

    public int index;
    public int weight;
    public float value;

  }

  private static final Comparator<Sample> INDEX_COMPARATOR = new Comparator<Sample>() {
    @Override
    public int compare(Sample a, Sample b) {
      return a.index - b.index;
    }
  };

  private static final Comparator<Sample> VALUE_COMPARATOR = new Comparator<Sample>() {
    @Override
    public int compare(Sample a, Sample b) {
      return a.value < b.value ? -1 : b.value < a.value ? 1 : 0;
    }
  };

}
