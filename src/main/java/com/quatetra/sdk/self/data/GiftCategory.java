package com.quatetra.sdk.self.data;

/**
 * One entry of GiftOverview's category list. The SDK reads only the overview's total count, so no
 * field of a category is read.
 */
public class GiftCategory {
}
