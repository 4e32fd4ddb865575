/*
 * Walks an application.xml document and reports its display name, description and module entries
 * to an AppXmlHandler in document order. Bytes are decoded as UTF-8 and handed to the string
 * parse, which builds a nanoxml tree and then checks that the root is named application. Top-level
 * children lead to displayName, description or module processing. Each ejb, java or web child of a
 * module becomes one handler call, with a web child's web-uri and context-root gathered first.
 * Exceptions thrown by the handler are wrapped in the private HandlerException so that parse can
 * tell them apart from XML errors.
 */
package com.talnolio.liverebel.util;

import com.talnolio.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import nanoxml.XMLElement;

public class AppXmlParser {

    /**
     * Descriptor file name; LiveApplicationUtil joins it with META-INF to locate the descriptor in
     * a directory or an archive.
     */
    public static final String APPLICATION_XML = "application.xml";

    private static final String ELEMENT_APPLICATION      = "application";
    private static final String ELEMENT_DISPLAY_NAME     = "display-name";
    private static final String ELEMENT_DESCRIPTION      = "description";
    private static final String ELEMENT_MODULE           = "module";
    private static final String ELEMENT_EJB              = "ejb";
    private static final String ELEMENT_JAVA             = "java";
    private static final String ELEMENT_WEB              = "web";
    private static final String ELEMENT_WEB_URI          = "web-uri";
    private static final String ELEMENT_CONTEXT_ROOT     = "context-root";

    /**
     * UTF-8 support is required of every JVM, so the catch only turns the checked exception into
     * an unchecked one.
     */
    public static void parse(byte[] xml, AppXmlHandler handler) {
        String xmlString;
        try {
            xmlString = new String(xml, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        parse(xmlString, handler);
    }

    /**
     * The whole string is parsed into a tree before any handler call. Handler failures go to
     * ErrorUtil.rethrow with their original cause. Malformed XML or a wrong root element arrives
     * wrapped in a RuntimeException.
     */
    public static void parse(String xml, AppXmlHandler handler) {
        if (Logger.isTraceEnabled()) {
            Logger.trace("Parsing application.xml: " + xml);
        }

        try {
            XMLElement application = new XMLElement();
            application.parseString(xml);

            processDocument(application, handler);
        } catch (HandlerException handlerException) {
            throw ErrorUtil.rethrow(handlerException.getCause());
        } catch (Exception e) {
            throw new RuntimeException("Failed to process 'application.xml", e);
        }
    }

    /**
     * Unknown children are skipped. The handler sees the known children in document order, so a
     * display-name placed after the modules is reported after them, and repeated display-name
     * elements give one call each.
     */
    private static void processDocument(XMLElement application, AppXmlHandler handler) {
        // A different root throws IllegalArgumentException before any handler call, and parse then
        // wraps it in a RuntimeException.
        expectName(application, ELEMENT_APPLICATION);
        for (Iterator it = application.getChildren().iterator(); it.hasNext();) {
            XMLElement child = (XMLElement) it.next();
            String n = child.getName();
            if (ELEMENT_DISPLAY_NAME.equals(n)) {
                try {
                    handler.displayName(child.getContent());
                } catch (Exception e) {
                    throw new HandlerException(e);
                }
            } else if (ELEMENT_DESCRIPTION.equals(n)) {
                try {
                    handler.description(child.getContent());
                } catch (Exception e) {
                    throw new HandlerException(e);
                }
            } else if (ELEMENT_MODULE.equals(n)) {
                processModule(child, handler);
            }
        }
    }

    /**
     * Only ejb, java and web children are reported. A module with none of them yields no call, and
     * a module with several yields one call for each.
     */
    private static void processModule(XMLElement module, AppXmlHandler handler) {
        for (Iterator it = module.getChildren().iterator(); it.hasNext();) {
            XMLElement child = (XMLElement) it.next();
            String n = child.getName();
            if (ELEMENT_EJB.equals(n)) {
                processEjb(child, handler);
            } else if (ELEMENT_JAVA.equals(n)) {
                processJava(child, handler);
            } else if (ELEMENT_WEB.equals(n)) {
                processWeb(child, handler);
            }
        }
    }

    /**
     * The element's text content is passed on as is, with no check that it is present.
     */
    private static void processEjb(XMLElement ejb, AppXmlHandler handler) {
        String path = ejb.getContent();
        try {
            handler.ejb(path);
        } catch (Exception e) {
            throw new HandlerException(e);
        }
    }

    private static void processJava(XMLElement java, AppXmlHandler handler) {
        String path = java.getContent();
        try {
            handler.java(path);
        } catch (Exception e) {
            throw new HandlerException(e);
        }
    }

    /**
     * Missing web-uri or context-root children stay null, and a repeated one keeps its last value.
     * Example: a web element with web-uri a.war and no context-root produces web("a.war", null).
     */
    private static void processWeb(XMLElement web, AppXmlHandler handler) {
        String webUri = null;
        String contextRoot = null;
        for (Iterator iterator = web.getChildren().iterator(); iterator.hasNext();) {
            XMLElement child = (XMLElement) iterator.next();
            String n = child.getName();
            if (ELEMENT_WEB_URI.equals(n)) {
                webUri = child.getContent();
            } else if (ELEMENT_CONTEXT_ROOT.equals(n)) {
                contextRoot = child.getContent();
            }
        }
        try {
            handler.web(webUri, contextRoot);
        } catch (Exception e) {
            throw new HandlerException(e);
        }
    }

    /**
     * Marks exceptions raised inside handler callbacks so that parse can rethrow their cause
     * instead of treating them as XML errors.
     */
    private static class HandlerException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public HandlerException(Exception cause) {
            super(cause);
        }
    }

    // XML helper methods

    private static void expectName(XMLElement element, String name) {
        // Example message: Element 'application' expected instead of 'foo'.
        if (!name.equals(element.getName())) {
            throw new IllegalArgumentException("Element '" + name + "' expected instead of '" + element.getName() + "'.");
        }
    }

}
