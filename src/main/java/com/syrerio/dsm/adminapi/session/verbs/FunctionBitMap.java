package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.SessConst;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class holds a function bit map: the functions a client or a server
 * supports. Bit n lives in byte n/8 under the mask
 * {@link SessConst#dsmMaskTable}[n % 8].<br>
 * </font>
 */
public class FunctionBitMap
implements
VerbConst
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    private final byte[] _map;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    /**
     * An empty map of {@link VerbConst#FUNC_MAP_SIZE} bytes
     */
    public FunctionBitMap()
    {
        _map = new byte[FUNC_MAP_SIZE];
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    /**
     * Sets each bit the table lists
     */
    public void setMapWithTable(short[] table)
    {
        for (short bit : table)
        {
            _map[bit / 8] |= (byte) SessConst.dsmMaskTable[bit % 8];
        }
    }

    public boolean testBit(short bit)
    {
        int index = bit / 8;
        return index < _map.length && (_map[index] & SessConst.dsmMaskTable[bit % 8]) != 0;
    }

    public byte[] getBytes()
    {
        return _map;
    }
}
