package com.syrerio.dsm.adminapi.session.datatypes;

import java.io.ByteArrayOutputStream;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is the base of all the elements a verb is made of. Each element
 * takes a fixed number of bytes in the fixed part of the verb; a variable-length
 * element also keeps its data in the variable area that follows the fixed part.<br>
 * </font>
 */
public abstract class DataType
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    /**
     * The element types and the number of bytes each takes in the fixed part of a verb
     */
    public enum DType
    {
        ONE_BYTE_INT(1),
        TWO_BYTE_INT(2),
        FOUR_BYTE_INT(4),
        DATE(7),
        VERB_CHAR(4);

        private final int _size;

        private DType(int size)
        {
            _size = size;
        }

        public int getSize()
        {
            return _size;
        }
    }

    private final DType _type;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    protected DataType(DType type)
    {
        _type = type;
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    /**
     * @return the number of bytes the element takes in the fixed part of a verb
     */
    public int getSize()
    {
        return _type.getSize();
    }

    /**
     * Writes the element into the fixed part of a verb body.
     *
     * @param body     the verb body
     * @param offset   where the element starts in the body
     * @param varArea  the variable area of the verb, to which variable-length data is appended
     */
    public abstract void write(byte[] body, int offset, ByteArrayOutputStream varArea);

    /**
     * Fills the element from a received verb body.
     *
     * @param body     the verb body
     * @param offset   where the element starts in the body
     * @param varStart where the variable area starts in the body
     */
    public abstract void read(byte[] body, int offset, int varStart);

    /* *******************************************************************************
     * Protected Methods
     * *******************************************************************************
     */

    /*
     * Reads a big-endian unsigned integer of the given number of bytes
     */
    protected static int readInt(byte[] buffer, int offset, int length)
    {
        int value = 0;
        for (int i = 0; i < length; i++)
        {
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        }
        return value;
    }

    /*
     * Writes an integer big-endian into the given number of bytes
     */
    protected static void writeInt(int value, byte[] buffer, int offset, int length)
    {
        for (int i = length - 1; i >= 0; i--)
        {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
