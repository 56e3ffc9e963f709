/*
 * Computes one checksum step as (current + CRC_XOR) times rotate_CRC_table, plus sum.
 */
package com.syrovia.data;

public final class ChecksumUtil {

    public static int mix(int current, int CRC_XOR, int rotate_CRC_table, int sum) {
        return (current + CRC_XOR) * rotate_CRC_table + sum;
    }

}
