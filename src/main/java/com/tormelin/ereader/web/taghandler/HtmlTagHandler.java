/*
 * Takes over SAX parsing of HTML text. When handleTag first reports the html root, it saves the
 * XMLReader's current ContentHandler and installs itself, so every later parser event passes
 * through here. Element events go to a registered HtmlTag if one exists, otherwise to the saved
 * handler only for whitelisted tags; all other events are forwarded unchanged. A depth count of
 * html elements decides when the outermost one closes, which puts the saved handler back and
 * clears the shared reader, text and handler fields.
 */
package com.tormelin.ereader.web.taghandler;

import android.text.Editable;
import android.text.Html;

import androidx.collection.ArrayMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HtmlTagHandler implements Html.TagHandler, ContentHandler {
    /**
     * Keyed by exact tag name; lookups use the parser's localName as given, so matching is
     * case-sensitive, and a registered handler overrides the whitelist.
     */
    public final Map<String,HtmlTag> tagHandlers;
    public List<String> supportedTags;
    public final String rootTag = "html";
    /**
     * Counts open html elements so nested ones do not restore the handler early.
     */
    public int htmlDepth = 0;

    /**
     * Null means this object is not installed; handleHtmlStart relies on that to install only
     * once.
     */
    public volatile ContentHandler originalContentHandler;
    public XMLReader reader;
    public Editable text = null;

    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------

    public HtmlTagHandler() {
    	// The whitelist is built from pipe-joined strings; split takes a regex, hence the escaped
    	// "\\|", since a bare "|" would split between every character.
    	String h1 = "h1|h2|h3|h4|h5|h6|img";
    	String h2 = "i|big|small|font|blockquote|tt|a|u|del|s|strike|sup|sub" + "|" + h1;
    	String h3 = "span|strong|b|em|cite|dnf" + "|" + h2;
        String warioTags = "br|p|ul|li|div" + "|" + h3;
    	supportedTags = Arrays.asList(warioTags.split("\\|"));
        tagHandlers = new ArrayMap<>();
    }
    //------------------------------------------------------------
    // METHODS FOR HANDLING STARTING AND ENDING HTML TAGS
    //------------------------------------------------------------

    public final void handleHtmlStart(String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(rootTag)) {

            // Only the first html start captures; capturing again would record this object itself,
            // and forwarding would then call back into it endlessly.
            if (originalContentHandler == null) {
                originalContentHandler = xmlReader.getContentHandler();
                reader = xmlReader;
                // From here on the reader delivers its events to this object's ContentHandler
                // methods.
                xmlReader.setContentHandler(this);
                text = output;
            }
            htmlDepth++;
        }
    }

    public final void handleHtmlEnd(String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(rootTag)) {
            // Pre-decrement, so the reader is restored only when the count falls to 0; clearing
            // the fields lets a later parse install again.
            if (--htmlDepth == 0) {
                reader.setContentHandler(originalContentHandler);
                reader = null;
                text = null;
                originalContentHandler = null;
            }
        }
    }

    public void registerTag(String tag, HtmlTag handler){
        tagHandlers.put(tag, handler);
    }

    //-------------------------------------------------------------------------
    // HELPER METHODS
    //-------------------------------------------------------------------------

    public final boolean hasTagHandler(String tag){
        // A tag mapped to null counts as having no handler, so it falls through to the whitelist
        // check.
        return tagHandlers.containsKey(tag) && tagHandlers.get(tag) != null;
    }

    //-------------------------------------------------------------------------
    // CUSTOM HANDLERS FOR Html.TagHandler() AND ContentHandler()
    //-------------------------------------------------------------------------

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            handleHtmlStart(tag, output, xmlReader);
        } else {
            handleHtmlEnd(tag, output, xmlReader);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Once installed, html elements arrive here instead of through Html, so they are routed
        // back into handleTag to keep htmlDepth in step.
        if (localName.equalsIgnoreCase(rootTag)){

            handleTag(true, localName, text, reader);
        } else if (hasTagHandler(localName)) {

            tagHandlers.get(localName).handleStartTag(text, attributes);
        } else if (supportedTags.contains(localName)) {

            // Tags that are neither registered nor whitelisted are dropped; only their start and
            // end events are lost, and their inner text still reaches the saved handler through
            // characters.
            originalContentHandler.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase(rootTag)) {

            handleTag(false, localName, text, reader);
        } else if (hasTagHandler(localName)){

            tagHandlers.get(localName).handleEndTag(text);
        } else if (supportedTags.contains(localName)) {

            originalContentHandler.endElement(uri, localName, qName);
        }
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Every remaining callback only forwards, which relies on originalContentHandler being
        // set; the reader calls these only while this object is installed.
        originalContentHandler.characters(ch, start, length);
    }
    @Override
    public void endDocument() throws SAXException {
        originalContentHandler.endDocument();
    }
    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        originalContentHandler.endPrefixMapping(prefix);
    }
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        originalContentHandler.ignorableWhitespace(ch, start, length);
    }
    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        originalContentHandler.processingInstruction(target, data);
    }
    @Override
    public void setDocumentLocator(Locator locator) {
        originalContentHandler.setDocumentLocator(locator);
    }
    @Override
    public void skippedEntity(String name) throws SAXException {
        originalContentHandler.skippedEntity(name);
    }
    @Override
    public void startDocument() throws SAXException {
        originalContentHandler.startDocument();
    }
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        originalContentHandler.startPrefixMapping(prefix, uri);
    }
}
