package com.syrerio.dsm.adminapi.session.datatypes;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * A date and time element of seven bytes: the year (two bytes), month, day,
 * hour, minute and second.<br>
 * </font>
 */
public class VDate
extends
DataType
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    private static final int SIZE = 7;

    private byte[] _bytes;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    /**
     * An empty date, to be filled from a received verb
     */
    public VDate()
    {
        super(DType.DATE);
        _bytes = new byte[SIZE];
    }

    /**
     * The date as the wall-clock time of the given time zone
     */
    public VDate(Date date, TimeZone zone)
    {
        this();
        Calendar cal = Calendar.getInstance(zone);
        cal.setTime(date);
        writeInt(cal.get(Calendar.YEAR), _bytes, 0, 2);
        writeInt(cal.get(Calendar.MONTH) + 1, _bytes, 2, 1);
        writeInt(cal.get(Calendar.DAY_OF_MONTH), _bytes, 3, 1);
        writeInt(cal.get(Calendar.HOUR_OF_DAY), _bytes, 4, 1);
        writeInt(cal.get(Calendar.MINUTE), _bytes, 5, 1);
        writeInt(cal.get(Calendar.SECOND), _bytes, 6, 1);
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public byte[] getBytes()
    {
        return _bytes;
    }

    @Override
    public void write(byte[] body, int offset, ByteArrayOutputStream varArea)
    {
        System.arraycopy(_bytes, 0, body, offset, SIZE);
    }

    @Override
    public void read(byte[] body, int offset, int varStart)
    {
        System.arraycopy(body, offset, _bytes, 0, SIZE);
    }
}
