/*
 * Holds a shared static list of three integers named adPositions; Arrays.asList makes its size
 * fixed.
 */
package com.inmobi.blend.ads;

import java.util.Arrays;
import java.util.List;

public class AdConstants {

    public static List<Integer> adPositions = Arrays.asList(10, 25, 15);
}
