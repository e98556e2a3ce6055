/*
 * Parses every file listed under this parser's key in a map that the subclass supplies. Each
 * file's bytes go to a new XML parser built from the shared product and component containers,
 * after which the subclass gets a hook for follow-up work. A failure does not stop the loop: a
 * missing file goes to a subclass hook, while I/O and parse errors are stored and returned by the
 * two getters. Callers should therefore call run() first and then check both getters.
 */
package com.mathworks.install;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

abstract class AbstractFileListParser implements FileListParser {
    private XMLParserFactory xmlParserFactory;
    private final ProductContainer productContainer;
    private final ComponentContainer componentContainer;

    protected final String name;
    private final String arch;

    /**
     * Holds the latest I/O failure from run(). Each later failure replaces it, and it stays null
     * when none occurred; xpe behaves the same way for parse failures.
     */
    private IOException ioe;
    private XMLParseException xpe;

    AbstractFileListParser(final XMLParserFactory xmlParserFactory,
                           final ProductContainer productContainer,
                           final ComponentContainer componentContainer,
                           final String name,
                           final String arch) {
        this.xmlParserFactory = xmlParserFactory;
        this.productContainer = productContainer;
        this.componentContainer = componentContainer;
        this.name = name;
        this.arch = arch;
    }

    /**
     * @see FileListParser#run()
     */
    public void run() {
        FileInputStream stream = null;
        ByteArrayInputStream byteStream = null;
        // The map must hold a list for name; if get() returns null, iterating it throws
        // NullPointerException before any file is read.
        for (final String fileName : getContentsMap().get(name)) {
            try {
                stream = new FileInputStream(fileName);
                final XMLParser parser = xmlParserFactory.createParser(productContainer, componentContainer);

                // The whole file is read into memory first, so the parser reads from a byte array
                // rather than from the open file handle.
                byteStream = new ByteArrayInputStream(IOUtils.toByteArray(stream));
                parser.parse(byteStream, arch);

                // Runs only after a successful parse; an IOException thrown here is recorded in
                // ioe just like a read failure.
                doAdditionalWork();
            } catch (final FileNotFoundException fnfe) {
                handleFileNotFoundException();
            } catch (final IOException e) {
                ioe = e;
            } catch (final XMLParseException xmlParseException) {
                xpe = xmlParseException;
            } finally {
                // closeQuietly accepts null and swallows close errors, so a file that failed to
                // open causes no second exception here.
                IOUtils.closeQuietly(stream);
                IOUtils.closeQuietly(byteStream);
            }
        }
    }

    protected abstract void doAdditionalWork() throws IOException;

    protected abstract void handleFileNotFoundException();

    protected abstract Map<String, List<String>> getContentsMap();

    /**
     * @see FileListParser#getIOException()
     */
    public final IOException getIOException() {
        return ioe;
    }

    /**
     * @see FileListParser#getXMLParseException()
     */
    public final XMLParseException getXMLParseException() {
        return xpe;
    }
}
