package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.RC;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class holds the header of a verb: its code, its total length
 * (header included) and whether it is a standard (4 bytes) or an
 * extended (12 bytes) verb.<br>
 * </font>
 */
public class VerbHeader
implements
VerbConst
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    private boolean _extended;
    private int     _verbCode;
    private int     _length;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    /**
     * An empty header, to be filled by {@link #parseHeader(byte[])}
     */
    public VerbHeader()
    {
    }

    /**
     * The header of a verb to send; its length is set when the verb is written
     */
    public VerbHeader(boolean extended, int verbCode)
    {
        _extended = extended;
        _verbCode = verbCode;
        _length = getHeaderLength();
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    /**
     * Parses the first 4 bytes of a verb.
     *
     * @return 0, or RC_BAD_MAGIC when the magic byte is wrong, RC_INVALID_LLA when the length is
     *         out of range
     */
    public int parseHeader(byte[] header)
    {
        if (header[3] != VB_MAGIC)
        {
            return RC.RC_BAD_MAGIC;
        }

        _extended = (header[2] == VB_Extended);
        _verbCode = header[2] & 0xFF;
        _length = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);

        if (!_extended && (_length < STANDARD_VERB_HEADER_LENGTH || _length > MAX_VERB_LENGTH))
        {
            return RC.RC_INVALID_LLA;
        }
        return 0;
    }

    /**
     * Parses the 12 bytes of an extended verb header, after {@link #parseHeader(byte[])}.
     *
     * @return 0, or RC_INVALID_LLA when the length is out of range
     */
    public int parseExtendedHeader(byte[] header)
    {
        _verbCode = readFourBytes(header, 4);
        _length = readFourBytes(header, 8);

        if (_length < EXTENDED_VERB_HEADER_LENGTH || _length > MAX_EXT_VERB_LENGTH)
        {
            return RC.RC_INVALID_LLA;
        }
        return 0;
    }

    public boolean isExtended()
    {
        return _extended;
    }

    public int getVerbCode()
    {
        return _verbCode;
    }

    public String getVerbName()
    {
        return ApiUtils.getVerbType(_verbCode);
    }

    /**
     * @return the total length of the verb, header included
     */
    public int getLength()
    {
        return _length;
    }

    public void setLength(int length)
    {
        _length = length;
    }

    public int getHeaderLength()
    {
        return _extended ? EXTENDED_VERB_HEADER_LENGTH : STANDARD_VERB_HEADER_LENGTH;
    }

    /**
     * @return the header as it goes on the wire
     */
    public byte[] getBytes()
    {
        byte[] header = new byte[getHeaderLength()];

        if (_extended)
        {
            header[2] = VB_Extended;
            header[3] = VB_MAGIC;
            writeFourBytes(_verbCode, header, 4);
            writeFourBytes(_length, header, 8);
        }
        else
        {
            header[0] = (byte) (_length >>> 8);
            header[1] = (byte) _length;
            header[2] = (byte) _verbCode;
            header[3] = VB_MAGIC;
        }
        return header;
    }

    /* *******************************************************************************
     * Private Methods
     * *******************************************************************************
     */

    private static int readFourBytes(byte[] buffer, int offset)
    {
        return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
             | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    private static void writeFourBytes(int value, byte[] buffer, int offset)
    {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }
}
