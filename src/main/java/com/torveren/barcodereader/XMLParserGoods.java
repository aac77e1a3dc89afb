/*
 * SAX handler that builds a list of Goods from a GOODSLIST document. A GOODS start tag creates a
 * Goods object. When each child tag closes, its text is converted and stored through the matching
 * setter. The finished object is appended to list at the GOODS end tag. Tags are compared
 * case-insensitively, and unknown tags are ignored.
 */
package com.torveren.barcodereader;

import com.torveren.barcodereader.Model.Goods;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParserGoods extends DefaultHandler {
    /**
     * Created fresh in startDocument, so reusing the handler for a new parse starts with an empty
     * list.
     */
    List<Goods> list = null;
    StringBuilder builder = null;
    Goods aGoods = null;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<>();
    }
    @Override
    public void startElement(@SuppressWarnings("unused")String uri, String localName, @SuppressWarnings("unused")String qName, @SuppressWarnings("unused")Attributes attributes) throws SAXException {
        // Cleared on each start tag so that text from a previous sibling does not carry into the
        // next value.
        builder = new StringBuilder();
        if (localName.equalsIgnoreCase("GOODSLIST")) {
        } else if (localName.equalsIgnoreCase("GOODS")) {
            aGoods = new Goods();
        }
    }

    @Override
    public void endElement(@SuppressWarnings("unused")String uri, String localName, @SuppressWarnings("unused")String qName) throws SAXException {
        if (localName.equalsIgnoreCase("GOODS")) {
            list.add(aGoods);
        } else if (localName.equalsIgnoreCase("ID")) {
            // Needs a plain integer; any other text throws NumberFormatException out of the parse.
            aGoods.setId(Integer.parseInt(builder.toString()));
        } else if (localName.equalsIgnoreCase("BC")) {
            aGoods.setBarcode(builder.toString());
        } else if (localName.equalsIgnoreCase("NO")) {
            aGoods.setManageNo(builder.toString());
        } else if (localName.equalsIgnoreCase("NM")) {
            aGoods.setName(builder.toString());
        } else if (localName.equalsIgnoreCase("AL")) {
            aGoods.setAlias(builder.toString());
        } else if (localName.equalsIgnoreCase("BQ1")) {
            // Decimal tags use Double.parseDouble, which ignores surrounding whitespace; for
            // example, text 12.5 gives 12.5 and text 3 gives 3.0, while empty text throws.
            aGoods.setBoxQty1(Double.parseDouble(builder.toString()));
        } else if (localName.equalsIgnoreCase("BQ2")) {
            aGoods.setBoxQty2(Double.parseDouble(builder.toString()));
        } else if (localName.equalsIgnoreCase("BQ3")) {
            aGoods.setBoxQty3(Double.parseDouble(builder.toString()));
        } else if (localName.equalsIgnoreCase("RP1")) {
            aGoods.setRetailPrice1(Double.parseDouble(builder.toString()));
        } else if (localName.equalsIgnoreCase("SC")) {
            aGoods.setLastStockCount(Double.parseDouble(builder.toString()));
        }
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        builder.append(ch, start, length);
    }
}
