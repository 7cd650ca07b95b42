/*
 * Copies source into target rotated left by a random offset, so target begins at source[random]
 * and wraps around.
 */
package com.valmeren.util;

public class Random
{
    public static void swapRandom(Object[] source, Object[] target)
    {
            if (source.length == 0)
            {
                return;
            }
            if (source.length == 1)
            {
                target[0] = source[0];
                return;
            }
            
            // random falls in 0..length-1. Example: length 5, random 2 gives s2,s3,s4,s0,s1.
            int random = (int) (Math.random() * source.length);

            System.arraycopy(source, random, target, 0, source.length - random);
            System.arraycopy(source, 0, target, source.length - random, random);
     }

}
