package com.teltedor.csw.modelbase.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns ints and doubles into bytes and back. The boolean tells whether the high byte comes first;
 * false gives the low byte first (little-endian).
 */
public class HexUtil {

    private static ByteOrder order(boolean highFirst){
        return highFirst ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }

    public static byte[] intToBytes(Integer value, boolean highFirst){
        return ByteBuffer.allocate(4).order(order(highFirst)).putInt(value).array();
    }

    public static int BytesToInt(byte[] bytes, boolean highFirst){
        return ByteBuffer.wrap(bytes).order(order(highFirst)).getInt();
    }

    public static byte[] doubleToByteArray(Double value, boolean highFirst){
        return ByteBuffer.allocate(8).order(order(highFirst)).putDouble(value).array();
    }

    public static double byteArrayToDouble(byte[] bytes, boolean highFirst){
        return ByteBuffer.wrap(bytes).order(order(highFirst)).getDouble();
    }

    /**
     * Reads the float from the first four bytes of the array.
     */
    public static float byteArrayToFloat(byte[] bytes, boolean highFirst){
        return ByteBuffer.wrap(bytes).order(order(highFirst)).getFloat();
    }
}
