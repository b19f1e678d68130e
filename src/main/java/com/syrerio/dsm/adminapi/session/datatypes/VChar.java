package com.syrerio.dsm.adminapi.session.datatypes;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A variable-length element. In the fixed part of a verb it takes the offset
 * of its data, relative to the start of the variable area, and the length of
 * its data (two bytes each); the data itself is kept in the variable area.
 * It holds either text (UTF-8) or raw bytes.<br>
 * </font>
 */
public class VChar
extends
DataType
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    private byte[] _data;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    /**
     * An empty element, to be filled from a received verb
     */
    public VChar()
    {
        this(new byte[0]);
    }

    public VChar(String text)
    {
        this(text.getBytes(StandardCharsets.UTF_8));
    }

    public VChar(byte[] data)
    {
        super(DType.VERB_CHAR);
        _data = data;
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public byte[] getBytes()
    {
        return _data;
    }

    @Override
    public void write(byte[] body, int offset, ByteArrayOutputStream varArea)
    {
        writeInt(varArea.size(), body, offset, 2);
        writeInt(_data.length, body, offset + 2, 2);
        varArea.write(_data, 0, _data.length);
    }

    @Override
    public void read(byte[] body, int offset, int varStart)
    {
        int dataOffset = readInt(body, offset, 2);
        int length = readInt(body, offset + 2, 2);
        _data = new byte[length];
        System.arraycopy(body, varStart + dataOffset, _data, 0, length);
    }

    /**
     * @return the data as UTF-8 text
     */
    @Override
    public String toString()
    {
        return new String(_data, StandardCharsets.UTF_8);
    }
}
