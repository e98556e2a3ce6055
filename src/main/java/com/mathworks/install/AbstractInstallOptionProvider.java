/*
 * Builds default install and uninstall option lists from the given products, deciding each option
 * by which product numbers are present. Subclasses supply the platform's binary file extension and
 * the default for symbolic links. Product number 0 is treated as the license manager, and it
 * decides which license-service and license-file options appear. When product 94 is absent, file
 * association options are added for a fixed list of extensions, each selected when the product
 * mapped to that extension is present. Shortcut and symbolic link options are also added in that
 * case.
 */
package com.mathworks.install;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Abstract implementation of {@link InstallOptionProvider} which is
 * used to enable platform-specific control of install and uninstall
 * options.
 */
public abstract class AbstractInstallOptionProvider implements InstallOptionProvider {
    /**
     * Extensions offered as file associations; getFileAssociationProductNumber maps each one to
     * the product number whose presence selects it by default.
     */
    static final String FIG = ".fig";
    static final String M_EXT = ".m";
    static final String MAT = ".mat";
    static final String MDL = ".mdl";
    static final String MDLP = ".mdlp";
    static final String MN = ".mn";
    static final String MU = ".mu";
    static final String MUPHLP = ".muphlp";
    static final String P_EXT = ".p";
    static final String SSC = ".ssc";
    static final String XVC = ".xvc";
    static final String XVZ = ".xvz";

    /**
     * @see InstallOptionProvider#getDefaultInstallOptions(Product[])
     */
    public InstallOption[] getDefaultInstallOptions(final Product[] products) {
        final Collection<InstallOption> options = new ArrayList<InstallOption>();

        // The license service option is named after the current OS user from the user.name
        // property. Example: products {0} give LICENSE_SERVICE plus SERVER_LICENSE_FILE, while {0,
        // 1} give LICENSE_SERVICE plus SERVER_AND_CLIENT_LICENSE_FILE.
        if (containsLicenseManager(products)) {
            options.add(new InstallOptionImpl(System.getProperty("user.name"),
                                              true,
                                              InstallOptionType.LICENSE_SERVICE));
            if (containsAnythingOtherThanLicenseManager(products)) {
                options.add(new InstallOptionImpl(null,
                                                  true,
                                                  InstallOptionType.SERVER_AND_CLIENT_LICENSE_FILE));
            } else {
                options.add(new InstallOptionImpl(null,
                                                  true,
                                                  InstallOptionType.SERVER_LICENSE_FILE));
            }
        } else {
            // Without product 0, only a selected client license file option is offered.
            options.add(new InstallOptionImpl(null,
                                              true,
                                              InstallOptionType.CLIENT_LICENSE_FILE));
        }

        // If product 94 is among the products, no file association, shortcut or symbolic link
        // options are created.
        if (!containsProduct(products, 94)) {
            for (final String extension : getAvailableFileAssociations()) {
                // Example: for products {1}, ".m" starts selected because it maps to 1, while
                // ".mdl" starts unselected because it maps to 2.
                options.add(new InstallOptionImpl(extension,
                                                  containsProduct(products, getFileAssociationProductNumber(extension)),
                                                  InstallOptionType.FILE_ASSOCIATION));
            }

            if (containsAnythingOtherThanLicenseManager(products)) {
                // The desktop shortcut always starts unselected; the start menu shortcut starts
                // selected only when product 1 is present.
                options.add(new InstallOptionImpl("",
                                                  false,
                                                  InstallOptionType.DESKTOP_SHORTCUT));
                options.add(new InstallOptionImpl("",
                                                  containsProduct(products, 1),
                                                  InstallOptionType.START_MENU_SHORTCUT));
            }

            if (containsProduct(products, 1) || containsProduct(products, 28)) {
                // At install the symbolic link default comes from the subclass; the Windows branch
                // makes it false.
                options.add(createSymbolicLinkOption(InstallOptionType.SYMBOLIC_LINK, getSymLinkDefault()));
            }
        }

        return options.toArray(new InstallOption[options.size()]);
    }

    /**
     * @see InstallOptionProvider#getDefaultPreferencesOption()
     */
    public InstallOption getDefaultPreferencesOption() {
        return new InstallOptionImpl(null, false, InstallOptionType.DELETE_PREFERENCES);
    }

    /**
     * @see InstallOptionProvider#getUninstallOptions(Product[])
     */
    public InstallOption[] getUninstallOptions(final Product[] products) {
        // Uninstall never offers license file options. Apart from the license service, options
        // appear only when product 94 is absent and something other than product 0 is present.
        final Collection<InstallOption> options = new ArrayList<InstallOption>();
        if (containsLicenseManager(products)) {
            options.add(new InstallOptionImpl(System.getProperty("user.name"),
                                              true,
                                              InstallOptionType.LICENSE_SERVICE));
        }

        if (!containsProduct(products, 94) && containsAnythingOtherThanLicenseManager(products)) {
            // Both shortcuts are offered, already selected, only when product 1 is present.
            if (containsProduct(products, 1)) {
                options.add(new InstallOptionImpl("",
                                                  true,
                                                  InstallOptionType.DESKTOP_SHORTCUT));
                options.add(new InstallOptionImpl("",
                                                  true,
                                                  InstallOptionType.START_MENU_SHORTCUT));
            }

            if (containsProduct(products, 1) || containsProduct(products, 28)) {
                options.add(createSymbolicLinkOption(InstallOptionType.SYMBOLIC_LINK, true));
            }

            for (final String extension : getAvailableFileAssociations()) {
                // With product 1 present, every association is selected; otherwise only extensions
                // whose mapped product is present are selected.
                options.add(new InstallOptionImpl(extension,
                                                  containsProduct(products, getFileAssociationProductNumber(extension))
                                                          || containsProduct(products, 1),
                                                  InstallOptionType.FILE_ASSOCIATION));
            }
        }

        return options.toArray(new InstallOption[options.size()]);
    }

    abstract boolean getSymLinkDefault();

    private static InstallOption createSymbolicLinkOption(final InstallOptionType type,
                                                          final boolean value) {
        final InstallOption option;

        option = new InstallOptionImpl(null, value, type);
        // Every symbolic link option gets /usr/local/bin as its context, on every platform.
        option.setContext("/usr/local/bin");

        return option;
    }

    /**
     * True when product 0 is absent or more than one product is given, counting only the array
     * length. Example: {0} gives false, {0, 1} gives true, and an empty array gives true.
     */
    private static boolean containsAnythingOtherThanLicenseManager(final Product[] products) {
        return !containsLicenseManager(products)
                      || products.length > 1;
    }

    private static boolean containsLicenseManager(final Product[] products) {
        return containsProduct(products, 0);
    }

    private String[] getAvailableFileAssociations() {
        // The binary extension comes from the subclass, so this list has thirteen entries and
        // varies only in that one slot.
        return new String[]{FIG,
                            M_EXT,
                            MAT,
                            MDL,
                            MDLP,
                            getMexExtension(),
                            MN,
                            MU,
                            MUPHLP,
                            P_EXT,
                            SSC,
                            XVC,
                            XVZ};
    }

    private int getFileAssociationProductNumber(String extension) {
        final int productNumber;

        // Comparisons ignore case. Every extension from getAvailableFileAssociations falls into
        // one of these groups, so -1 applies only to other strings and matches a product only if
        // one reports -1.
        if (extension.equalsIgnoreCase(FIG)
                    || extension.equalsIgnoreCase(M_EXT)
                    || extension.equalsIgnoreCase(MAT)
                    || extension.equalsIgnoreCase(getMexExtension())
                    || extension.equalsIgnoreCase(P_EXT)) {
            productNumber = 1;
        } else if (extension.equalsIgnoreCase(MDL) || extension.equalsIgnoreCase(MDLP)) {
            productNumber = 2;
        } else if (extension.equalsIgnoreCase(MN)
                           || extension.equalsIgnoreCase(MU)
                           || extension.equalsIgnoreCase(MUPHLP)
                           || extension.equalsIgnoreCase(XVC)
                           || extension.equalsIgnoreCase(XVZ)) {
            productNumber = 15;
        } else if (extension.equalsIgnoreCase(SSC)) {
            productNumber = 104;
        } else {
            productNumber = -1;
        }

        return productNumber;
    }

    abstract String getMexExtension();

    /**
     * Linear scan returning on the first match; an empty array gives false.
     */
    private static boolean containsProduct(final Product[] products, final int productNumber) {
        for (final Product product : products) {
            if (product.getProductNumber() == productNumber) {
                return true;
            }
        }

        return false;
    }
}
