/*
 * Builds XMLParserImpl instances that differ in the component handler they carry. The one-argument
 * form uses the injected containers with an installer handler tied to a component source provider.
 * The two-argument form takes caller-supplied containers with an uninstaller handler. Both
 * delegate to the private static helper.
 */
package com.mathworks.install;

import com.google.inject.Inject;
import com.mathworks.install.input.ComponentSourceProvider;

final class XMLParserFactoryImpl implements XMLParserFactory {
    private final ProductContainer productContainer;
    private final ComponentContainer componentContainer;

    @Inject
    XMLParserFactoryImpl(final ProductContainer productContainer, final ComponentContainer componentContainer) {
        this.productContainer = productContainer;
        this.componentContainer = componentContainer;
    }

    @Override
    public XMLParser createParser(final ComponentSourceProvider cSP) {
        // Each call makes a new handler and a new parser, so parsers do not share name state.
        return createParser(productContainer, componentContainer, new InstallerComponentContainerHandler(componentContainer, cSP));
    }

    @Override
    public XMLParser createParser(final ProductContainer productContainer, final ComponentContainer componentContainer) {
        return createParser(productContainer, componentContainer, new UninstallerComponentContainerHandler(componentContainer));
    }

    private static XMLParserImpl createParser(final ProductContainer productContainer,
            final ComponentContainer componentContainer, final ComponentContainerHandler componentContainerHandler) {
        return new XMLParserImpl(productContainer, componentContainer, componentContainerHandler);
    }
}
