package com.syrerio.dsm.adminapi.session.datatypes;

import java.io.ByteArrayOutputStream;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A signed big-endian integer element of four bytes.<br>
 * </font>
 */
public class FourByteInt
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

    public FourByteInt(int value)
    {
        super(DType.FOUR_BYTE_INT);
        _value = value;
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
     * @return the signed value of the first four bytes of a buffer
     */
    public static int getInt(byte[] buffer)
    {
        return readInt(buffer, 0, 4);
    }

    @Override
    public void write(byte[] body, int offset, ByteArrayOutputStream varArea)
    {
        writeInt(_value, body, offset, 4);
    }

    @Override
    public void read(byte[] body, int offset, int varStart)
    {
        _value = readInt(body, offset, 4);
    }
}
