/*
 * Turns installer XML definitions into product and component entries in shared containers. parse
 * reads the root element and branches on its name. Product data builds a product and then merges
 * its extra details, additional-component lists build only the partial product, and component data
 * builds every child as a component. Each build step records the latest product or component name
 * and version in fields that the getters return after parse. Because those fields and the
 * containers persist, an instance reflects the last file parsed and everything added so far.
 */
package com.mathworks.install;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

final class XMLParserImpl implements XMLParser {
    /**
     * One builder serves every parse on this instance; the constructor switches off its external
     * entity features before any build.
     */
    private final SAXBuilder saxBuilder = new SAXBuilder();
    private final ComponentContainerHandler componentContainerHandler;

    private ProductContainer productContainer;
    private ComponentContainer componentContainer;
    /**
     * Null until a product-type root is parsed, then overwritten by each later one.
     */
    private String productNameAndVersion;
    /**
     * Null until a component is built, then overwritten per component.
     */
    private String componentNameAndVersion;
    private static final String INSTALLER_TYPE_PROFESSIONAL = "professional";

    XMLParserImpl(final ProductContainer productContainer, final ComponentContainer componentContainer,
            final ComponentContainerHandler componentContainerHandler) {
        this.productContainer = productContainer;
        this.componentContainer = componentContainer;
        this.componentContainerHandler = componentContainerHandler;
        // do not resolve external entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    @Override
    public void parse(InputStream xmlStream, String arch) throws IOException, XMLParseException {
        // The common architecture is the arch with "common" appended, so "win64" gives
        // "win64common".
        parse(xmlStream, arch, arch.concat("common"));
    }

    @Override
    public void parse(InputStream xmlStream, String arch, String commonArch) throws IOException, XMLParseException {
        final Element rootNode = getRootElement(xmlStream);
        parseRootElement(rootNode, arch, commonArch);
    }

    @Override
    public String getProductNameAndVersion() {
        return productNameAndVersion;
    }

    @Override
    public String getComponentNameAndVersion() {
        return componentNameAndVersion;
    }

    private Element getRootElement(InputStream definitionFile) throws IOException, XMLParseException {
        final Document definitionDocument;
        try {
            definitionDocument = saxBuilder.build(definitionFile);
        } catch (JDOMException jE) {
            throw new XMLParseException(jE);
        }
        return definitionDocument.getRootElement();
    }

    /**
     * An unmatched root name is ignored without error and leaves both name fields unchanged.
     */
    private void parseRootElement(final Element rootNode, String arch, String commonArch) {
        if ("productData".equalsIgnoreCase(rootNode.getName())) {
            Product product = buildPartialProduct(rootNode, arch, commonArch);
            // The partial product is added to the container first, then merge attaches license,
            // platforms, required products, usage and release family.
            mergeAdditionalProductData(product, rootNode, arch);
        } else if ("productAdditionalComps".equalsIgnoreCase(rootNode.getName())) {
            buildPartialProduct(rootNode, arch, commonArch);
        } else if ("componentData".equalsIgnoreCase(rootNode.getName())) {
            // Every direct child is treated as a component, whatever its element name.
            for (final Element xmlNode : (List<Element>) rootNode.getChildren()) {
                buildComponent(xmlNode);
            }
        }
    }

    private void buildComponent(final Element xmlNode) {
        final String componentBaseName = xmlNode.getChildText("componentBaseName");
        final String componentFileName = xmlNode.getChildText("componentFileName");
        final String[] componentPlatformList = getPlatformListFromElement(xmlNode);
        final String componentVersion = xmlNode.getChildText("componentVersion");
        // A missing or non-numeric numFiles or uncompressedBytes throws NumberFormatException,
        // which ends the loop in parseRootElement with earlier components already added.
        final long numFiles = Long.parseLong(xmlNode.getChildText("numFiles"));
        final String releaseFamily = xmlNode.getChildText("releaseFamily");
        final String type = xmlNode.getChildText("type");
        final long componentSize = Long.parseLong(xmlNode.getChildText("uncompressedBytes"));

        // componentFileName always comes first in the unpack list, followed by the manifest when
        // one is present.
        final Collection<String> filesToUnpack = new ArrayList<>();
        filesToUnpack.add(componentFileName);

        // check for manifest files and process it if it is not null
        final Attribute manifest = xmlNode.getChild("componentFileName").getAttribute("manifest");
        if (manifest != null) {
            filesToUnpack.add(manifest.getValue());
        }

        final ComponentData component = componentContainer.createComponent(componentFileName, componentVersion,
                componentPlatformList);
        // After a file with several components this holds the last one's name and version.
        componentNameAndVersion = component.getComponentNameAndVersion();
        componentContainerHandler.addComponent(component, componentBaseName, numFiles, releaseFamily, type,
                componentSize, filesToUnpack.toArray(new String[filesToUnpack.size()]));
    }

    private Product buildPartialProduct(final Element rootNode, String arch, String commonArch) {
        final Product product = getCoreProductDataAndSetProductName(rootNode, arch);
        final ComponentData[] dependsOnComponents = getDependsOnComponents(rootNode);
        // The product, its dependency components and both architecture strings are handed to the
        // container together.
        productContainer.add(product, dependsOnComponents, arch, commonArch);
        return product;
    }

    private Product getCoreProductData(final Element xmlNode, String arch) {
        final String name = xmlNode.getChildText("productName");
        // productNumber must parse as an int, or NumberFormatException ends the parse.
        final int number = Integer.parseInt(xmlNode.getChildText("productNumber"));
        final String version = xmlNode.getChildText("productVersion");
        // Only "true" in any case gives true; a missing element or any other text gives false.
        final boolean isControllingProduct = Boolean.parseBoolean(xmlNode.getChildText("isControllingProduct"));
        return productContainer.createProduct(name, number, version, isControllingProduct, arch);
    }

    private Product getCoreProductDataAndSetProductName(final Element xmlNode, String arch) {
        final Product product = getCoreProductData(xmlNode, arch);
        productNameAndVersion = product.getNameAndVersion();
        return product;
    }

    private ComponentData[] getDependsOnComponents(final Element rootNode) {
        final Collection<ComponentData> dependsOnComponents = new ArrayList<>();
        // The dependsOn element is required, since getChild returns null without it; each child
        // becomes a component from its name, version and platformList.
        final List<Element> dependsOn = rootNode.getChild("dependsOn").getChildren();
        for (final Element xmlNode : dependsOn) {
            final String[] platformList = getPlatformListFromElement(xmlNode);
            final ComponentData addedComponent = componentContainer.createComponent(xmlNode.getChildText("name"),
                    xmlNode.getChildText("version"), platformList);
            dependsOnComponents.add(addedComponent);
        }
        return dependsOnComponents.toArray(new ComponentData[dependsOnComponents.size()]);
    }

    private void mergeAdditionalProductData(final Product partialProduct, final Element rootNode, String arch) {
        final String licenseFile = rootNode.getChildText("licenseName");
        final String[] platformList = getPlatformListFromElement(rootNode);
        // Reads the same dependsOn children as buildPartialProduct and calls createComponent again
        // for each of them.
        final ComponentData[] dependsOnComponents = getDependsOnComponents(rootNode);

        final Collection<Product> requiredProducts = new ArrayList<>();
        final List<Element> requiredProductList = rootNode.getChild("requiredProducts").getChildren();
        for (final Element xmlNode : requiredProductList) {
            // Required products are read with the same core fields as the main product but do not
            // change productNameAndVersion.
            final Product requiredProduct = getCoreProductData(xmlNode, arch);
            requiredProducts.add(requiredProduct);
        }
        final int numRequiredProducts = requiredProducts.size();
        final Product[] requiredProductArray = requiredProducts.toArray(new Product[numRequiredProducts]);
        String[] usageList = getUsageListFromElement(rootNode);
        String releaseFamily = rootNode.getChildText("releaseFamily");
        productContainer.merge(partialProduct, licenseFile, dependsOnComponents, requiredProductArray, platformList,
                usageList, releaseFamily);
    }

    private static String[] getUsageListFromElement(Element productDataNode) {
        Collection<String> usageList = new ArrayList<>();
        Element usageListElement = productDataNode.getChild("installerUsage");
        // Without installerUsage the product defaults to professional only; an empty
        // installerUsage element gives an empty array instead.
        if (usageListElement == null) {
            usageList.add(INSTALLER_TYPE_PROFESSIONAL);
        } else {
            List<Element> usageListEntries = (List<Element>) usageListElement.getChildren();
            for (Element usageListEntry : usageListEntries) {
                usageList.add(usageListEntry.getText());
            }
        }
        return usageList.toArray(new String[usageList.size()]);
    }

    private static String[] getPlatformListFromElement(final Element xmlNode) {
        final Collection<String> platformList = new ArrayList<>();
        // Every node passed here needs a platformList child, or getChild returns null and the
        // chained call fails.
        final List<Element> xmlPlatformNodes = xmlNode.getChild("platformList").getChildren();
        for (final Element xmlPlatformNode : xmlPlatformNodes) {
            platformList.add(xmlPlatformNode.getText());
        }
        return platformList.toArray(new String[platformList.size()]);
    }
}
