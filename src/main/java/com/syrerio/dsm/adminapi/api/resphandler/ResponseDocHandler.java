package com.syrerio.dsm.adminapi.api.resphandler;

import com.syrerio.dsm.adminapi.api.DsmColumnBean;
import com.syrerio.dsm.adminapi.api.DsmItemBean;
import com.syrerio.dsm.adminapi.api.DsmMessageBean;
import com.syrerio.dsm.adminapi.api.DsmTableBean;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The SAX handler that turns a server response document into beans:
 * each <code>&lt;table&gt;</code> into a <code>DsmTableBean</code> (titles in
 * row 0, <code>DsmColumnBean</code> cells below, aggregates of
 * <code>DsmItemBean</code>s) and each top-level <code>&lt;message&gt;</code>
 * into a <code>DsmMessageBean</code>, in document order. The grouping and
 * decimal separators are taken from the <code>&lt;response&gt;</code> element.
 * Elements are matched on their local name (the reader is namespace-aware).<br>
 * </font>
 */
public class ResponseDocHandler extends DefaultHandler
{
    private static APILogger logger = APILogger.getLogger(APILogGroups.API);

    /* *******************************************************************************
     * Fields
     * *******************************************************************************
     */

    /** The col type attribute values, at the index of their DsmColumnBean type */
    private static final String[] COL_TYPES = { null, "string", "number", "decimal", "date", "time",
            "timestamp", "boolean", "message", "aggregate" };

    /** Server version, release, level and sublevel */
    private int _version, _release, _level, _sublevel;

    /** The tables and top-level messages, in document order */
    private List<Object> _results = null;

    /** The separators of the response */
    private char _grouping, _decimal;

    /** The locator of the document being parsed */
    private Locator _locator;

    /** The character data of the element being read */
    private StringBuilder _text = new StringBuilder();

    /** The table being read: its titles and rows, null outside a table */
    private List<Object> _titles;
    private List<Object[]> _rows;

    /** The row being read, null outside a row */
    private List<Object> _row;

    /** The col being read: its type, its message, its items (null outside a col) */
    private int _colType;
    private Object _colValue;
    private List<Object> _items;

    /** True inside an item; its message */
    private boolean _inItem;
    private Object _itemValue;

    /** The attributes of the message being read */
    private int _msgNum;
    private String _msgSev;

    /* *******************************************************************************
     * Constructors
     * *******************************************************************************
     */

    /**
     * @param version server version
     * @param release server release
     * @param level server level
     * @param sublevel server sublevel
     */
    public ResponseDocHandler(int version, int release, int level, int sublevel)
    {
        _version = version;
        _release = release;
        _level = level;
        _sublevel = sublevel;
    }

    /* *******************************************************************************
     * Methods
     * *******************************************************************************
     */

    /**
     * @return the tables (DsmTableBean) and top-level messages
     *         (DsmMessageBean) of the document, in document order; null before
     *         a document was parsed
     */
    public Object[] getResults()
    {
        return _results == null ? null : _results.toArray();
    }

    /**
     * @return the grouping separator of the response (0 when it has none)
     */
    public char getGroupingSeparator()
    {
        return _grouping;
    }

    /**
     * @return the decimal separator of the response (0 when it has none)
     */
    public char getDecimalSeparator()
    {
        return _decimal;
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        _locator = locator;
    }

    @Override
    public void startDocument()
    {
        logger.text(this, "startDocument", "Parsing response of server " + _version + "." + _release + "."
                + _level + "." + _sublevel);
        _results = new ArrayList<Object>();
        _titles = null;
        _rows = null;
        _row = null;
        _items = null;
        _inItem = false;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException
    {
        _text.setLength(0);

        if (localName.equals("response"))
        {
            _grouping = separator(atts.getValue("grouping"));
            _decimal = separator(atts.getValue("decimal"));
        }
        else if (localName.equals("table"))
        {
            _titles = new ArrayList<Object>();
            _rows = new ArrayList<Object[]>();
        }
        else if (localName.equals("row"))
        {
            _row = new ArrayList<Object>();
        }
        else if (localName.equals("col"))
        {
            _colType = colType(atts.getValue("type"));
            _colValue = null;
            _items = new ArrayList<Object>();
        }
        else if (localName.equals("item"))
        {
            _inItem = true;
            _itemValue = null;
        }
        else if (localName.equals("message"))
        {
            String num = atts.getValue("num");
            try
            {
                _msgNum = Integer.parseInt(num.trim());
            }
            catch (RuntimeException e)
            {
                throw new SAXException("message element on line " + lineNum() + " has no valid num attribute: " + num);
            }
            _msgSev = atts.getValue("sev");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        _text.append(ch, start, length);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
    {
        if (localName.equals("message"))
        {
            DsmMessageBean msg = new DsmMessageBean(_msgNum, _msgSev, _text.toString());
            if (_inItem)
                _itemValue = msg;
            else if (_items != null)
                _colValue = msg;
            else
                _results.add(msg);
        }
        else if (localName.equals("item"))
        {
            _items.add(new DsmItemBean(_itemValue != null ? _itemValue : _text.toString()));
            _inItem = false;
        }
        else if (localName.equals("col"))
        {
            if (_colType == DsmColumnBean.TYPE_AGGREGATE)
                _row.add(new DsmColumnBean(_items.toArray()));
            else
                _row.add(new DsmColumnBean(_colType, _colValue != null ? _colValue : _text.toString()));
            _items = null;
        }
        else if (localName.equals("title"))
        {
            _titles.add(_text.toString());
        }
        else if (localName.equals("row"))
        {
            _rows.add(_row.toArray());
            _row = null;
        }
        else if (localName.equals("table"))
        {
            Object[][] table = new Object[_rows.size() + 1][];
            table[0] = _titles.toArray();
            for (int i = 0; i < _rows.size(); i++)
                table[i + 1] = _rows.get(i);
            _results.add(new DsmTableBean(table));
            logger.text(this, "endElement", "table of " + _rows.size() + " rows, " + _titles.size() + " columns");
            _titles = null;
            _rows = null;
        }
        _text.setLength(0);
    }

    /*
     * The DsmColumnBean type of a col type attribute; string when unknown.
     */
    private static int colType(String type)
    {
        for (int i = 1; i < COL_TYPES.length; i++)
            if (COL_TYPES[i].equalsIgnoreCase(type))
                return i;
        return DsmColumnBean.TYPE_STRING;
    }

    /*
     * The first character of a separator attribute, 0 when absent.
     */
    private static char separator(String value)
    {
        return (value == null || value.length() == 0) ? 0 : value.charAt(0);
    }

    /*
     * The line of the document being parsed, -1 when unknown.
     */
    private int lineNum()
    {
        return _locator == null ? -1 : _locator.getLineNumber();
    }
}
