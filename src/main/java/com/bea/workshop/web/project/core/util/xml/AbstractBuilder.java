/*
 * Gives the XML model builders a shared parser setup and a shared way to report a file that fails,
 * so a bad file is logged instead of stopping the build of the model.
 */
package com.bea.workshop.web.project.core.util.xml;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Base of the builders that read a project's XML files into a model.
 */
public abstract class AbstractBuilder
{
    /**
     * A builder whose external entities, such as a DOCTYPE's DTD, resolve to empty content, so a
     * document parses with no network.
     */
    protected DocumentBuilder getDocumentBuilder(boolean validating) throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validating);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver()
        {
            // Ignores both ids and answers an empty stream for every external entity, so the parse
            // never opens a URL or file for it.
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader("")); //$NON-NLS-1$
            }
        });
        return builder;
    }

    /**
     * A file that cannot be read or parsed is reported as a warning in the plug-in's log.
     */
    protected void handleParseException(Exception exception)
    {
        // A null localized message is logged as the text null, since the log converts it with
        // String.valueOf.
        LoggingService.logWarning(WebProjectCorePlugin.getDefault(), exception.getLocalizedMessage());
    }
}
