package com.syrerio.dsm.adminapi.session.verbs;

import com.syrerio.dsm.adminapi.session.datatypes.DataType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * This class is the base of all the verbs exchanged with the server. A verb is
 * a header followed by a body; the body is a fixed part (the elements in the
 * order they were added) followed by a variable data area.<br>
 * A verb built to send is made with {@link #Verb(boolean, int)}, its elements
 * added and {@link #setVerb()} called to write them into the body. A received
 * verb is made with {@link #Verb(VerbHeader, byte[])}, empty elements added as
 * templates and {@link #setVerb()} called to fill them from the body.<br>
 * </font>
 */
public class Verb
implements
VerbConst
{
    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    private final VerbHeader     _header;
    private final boolean        _received;
    private final List<DataType> _elements = new ArrayList<DataType>();
    private byte[]               _body;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    /**
     * A verb to send
     *
     * @param extended {@link VerbConst#EXTENDED_VERB} or {@link VerbConst#STANDARD_VERB}
     * @param verbCode the verb code
     */
    public Verb(boolean extended, int verbCode)
    {
        _header = new VerbHeader(extended, verbCode);
        _received = false;
        _body = new byte[0];
    }

    /**
     * A received verb
     *
     * @param header the parsed header
     * @param body   the bytes that followed the header (null when none)
     */
    public Verb(VerbHeader header, byte[] body)
    {
        _header = header;
        _received = true;
        _body = (body == null) ? new byte[0] : body;
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    public void addElement(DataType element)
    {
        _elements.add(element);
    }

    /**
     * @return the element at the index, or null when the verb has no such element
     */
    public DataType getElement(int index)
    {
        return (index < _elements.size()) ? _elements.get(index) : null;
    }

    /**
     * Writes the elements into the body (a verb to send), or fills the
     * elements from the body (a received verb).
     */
    public void setVerb()
    {
        int fixedSize = 0;
        for (DataType element : _elements)
        {
            fixedSize += element.getSize();
        }

        int offset = 0;
        if (_received)
        {
            for (DataType element : _elements)
            {
                element.read(_body, offset, fixedSize);
                offset += element.getSize();
            }
        }
        else
        {
            byte[] fixed = new byte[fixedSize];
            ByteArrayOutputStream varArea = new ByteArrayOutputStream();
            for (DataType element : _elements)
            {
                element.write(fixed, offset, varArea);
                offset += element.getSize();
            }

            _body = new byte[fixedSize + varArea.size()];
            System.arraycopy(fixed, 0, _body, 0, fixedSize);
            System.arraycopy(varArea.toByteArray(), 0, _body, fixedSize, varArea.size());
        }
    }

    /**
     * @param withHeader true for the whole verb as it goes on the wire, false for its body alone
     */
    public byte[] getVerb(boolean withHeader)
    {
        if (!withHeader)
        {
            return _body;
        }

        _header.setLength(_header.getHeaderLength() + _body.length);
        byte[] header = _header.getBytes();
        byte[] verb = new byte[header.length + _body.length];
        System.arraycopy(header, 0, verb, 0, header.length);
        System.arraycopy(_body, 0, verb, header.length, _body.length);
        return verb;
    }

    public int getVerbCode()
    {
        return _header.getVerbCode();
    }

    public String getVerbName()
    {
        return _header.getVerbName();
    }

    @Override
    public String toString()
    {
        return getVerbName() + " (" + getVerbCode() + "), " + _body.length + " bytes";
    }
}
