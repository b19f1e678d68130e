package com.syrerio.dsm.adminapi.session.datatypes;

import java.io.ByteArrayOutputStream;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An unsigned big-endian integer element of two bytes.<br>
 * </font>
 */
public class TwoByteInt
extends
DataType
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    private int _value;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    public TwoByteInt(int value)
    {
        super(DType.TWO_BYTE_INT);
        _value = value & 0xFFFF;
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public int getInt()
    {
        return _value;
    }

    /**
     * @return the unsigned value of the first two bytes of a buffer
     */
    public static int getInt(byte[] buffer)
    {
        return readInt(buffer, 0, 2);
    }

    @Override
    public void write(byte[] body, int offset, ByteArrayOutputStream varArea)
    {
        writeInt(_value, body, offset, 2);
    }

    @Override
    public void read(byte[] body, int offset, int varStart)
    {
        _value = readInt(body, offset, 2);
    }
}
