/*
 * Checks that the three copies of getStringSizeLengthFile agree and use 1024-based units. 1536
 * bytes is 1.5 KiB, so "1.50 Kb", and 5<<20 is 5 MiB. 1023<<30 is still shown in Gb, while 1<<40,
 * one TiB, gives an empty string.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.function.LongFunction;

public class SizeLabelTest extends AppFlow {

    @Test
    public void sizesUseBinaryUnitsAndAreEmptyFromATerabyteOn() {
        for (LongFunction<String> label : java.util.List.<LongFunction<String>>of(CompressVideoFragment::getStringSizeLengthFile,
                SingleVideoCompressorActivity::getStringSizeLengthFile, MultiVideoCompressorActivity::getStringSizeLengthFile)) {
            assertEquals("1.50 Kb", label.apply(1536));
            assertEquals("5.00 Mb", label.apply(5L << 20));
            assertEquals("3.00 Gb", label.apply(3L << 30));
            assertEquals("1023.00 Gb", label.apply(1023L << 30));
            assertEquals("", label.apply(1L << 40));
        }
    }
}
