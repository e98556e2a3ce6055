package com.mathworks.install;

import com.mathworks.install.input.ComponentSourceProvider;

/**
 * Creates the parsers of product and component definitions.
 */
interface XMLParserFactory {
    /**
     * @return a parser that adds what it reads to the installer's containers, with components
     * sourced by the given provider
     */
    XMLParser createParser(ComponentSourceProvider componentSourceProvider);

    /**
     * @return a parser that records what it reads as installed, in the given containers
     */
    XMLParser createParser(ProductContainer productContainer, ComponentContainer componentContainer);
}
