/*
 * SAX handler that turns a CLIENTSLIST document into a list of Client objects. Each CLIENT start
 * tag creates a Client, and child element text is stored by tag when that tag closes. The Client
 * is appended to list when its CLIENT element closes.
 */
package com.torveren.barcodereader;

import com.torveren.barcodereader.Model.Client;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParserClients extends DefaultHandler {
    List<Client> list = null;
    StringBuilder builder = null;
    Client aClient = null;

    @Override
    public void startDocument() throws SAXException {
        list = new ArrayList<>();
    }

    @Override
    public void startElement(@SuppressWarnings("unused")String uri, String localName, @SuppressWarnings("unused")String qName, @SuppressWarnings("unused")Attributes attributes) throws SAXException {
        // Reset on every start tag, so at a closing tag the buffer holds only the text since the
        // last start tag.
        builder = new StringBuilder();
        if (localName.equalsIgnoreCase("CLIENTSLIST")) {
        } else if (localName.equalsIgnoreCase("CLIENT")) {
            aClient = new Client();
        }
    }

    @Override
    public void endElement(@SuppressWarnings("unused")String uri, String localName, @SuppressWarnings("unused")String qName) throws SAXException {
        if (localName.equalsIgnoreCase("CLIENT")) {
            list.add(aClient);
        } else if (localName.equalsIgnoreCase("ID")) {
            // The text must be a plain integer; otherwise NumberFormatException ends the parse.
            aClient.setId(Integer.parseInt(builder.toString()));
        } else if (localName.equalsIgnoreCase("TY")) {
            aClient.setType(builder.toString());
        } else if (localName.equalsIgnoreCase("CD")) {
            aClient.setCode(builder.toString());
        } else if (localName.equalsIgnoreCase("NM")) {
            aClient.setName(builder.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may deliver one element's text in several pieces, so the pieces are appended
        // rather than assigned.
        builder.append(ch, start, length);
    }
}
