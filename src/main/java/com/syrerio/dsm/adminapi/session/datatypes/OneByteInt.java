package com.syrerio.dsm.adminapi.session.datatypes;

import java.io.ByteArrayOutputStream;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * An unsigned integer element of one byte.<br>
 * </font>
 */
public class OneByteInt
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

    public OneByteInt(int value)
    {
        super(DType.ONE_BYTE_INT);
        _value = value & 0xFF;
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
     * @return the unsigned value of a byte
     */
    public static int getInt(byte value)
    {
        return value & 0xFF;
    }

    /**
     * @return the unsigned value of the first byte of a buffer
     */
    public static int getInt(byte[] buffer)
    {
        return readInt(buffer, 0, 1);
    }

    @Override
    public void write(byte[] body, int offset, ByteArrayOutputStream varArea)
    {
        writeInt(_value, body, offset, 1);
    }

    @Override
    public void read(byte[] body, int offset, int varStart)
    {
        _value = readInt(body, offset, 1);
    }
}
