package de.velvelor.base.i18n;

import de.velvelor.base.error.Emergency;
import de.velvelor.base.util.XFileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton that holds the resource folder, the languages found in it, the current locale and one
 * cached bundle per resource type. It is only created by Builder.build(), and each build replaces
 * the previous instance.
 */
public class ResourceManager {

    /** logger for this class. */
    private static final Log LOG = LogFactory.getLog(ResourceManager.class.getName());

    /** singleton instance of the resource manager. */
    private static ResourceManager INSTANCE;

    /** the folder containing the resource files. */
    private final File resourceFolder;

    /** the list of supported locales derived from the locale file names of the resource files. */
    private final Set<Locale> supportedLocales;

    /** current locale. */
    private Locale currentLocale = Locale.getDefault();

    /** resource type to resource bundle (class loader) map. */
    private final Map<Class<? extends AbstractResource>, ResourceBundle> resourceTypeToBundle = new HashMap<>();


    /**
     * return the resource manager instance. Must only be called after the Builder
     * has created an instance.
     *
     * @return the resource manager.
     */
    public static ResourceManager getInstance() {
        // Fails until Builder.build() has run at least once.
        if (INSTANCE == null) {
            throw new IllegalStateException("There has been no instance created yet");
        }
        return INSTANCE;
    }


    private ResourceManager(final File resourceFolder) {
        super();

        assert resourceFolder != null;

        this.resourceFolder = resourceFolder;
        supportedLocales = findSupportedLocales();
    }


    /**
     * return the resource bundle associated with the given resource.
     *
     * @param resource the resource for which the resource bundle used for localization is returned.
     * @return the resource bundle.
     */
    public ResourceBundle getBundle(final Class<? extends AbstractResource> resource) {
        // Bundles are cached per resource class for the current locale. setLocale empties the
        // cache, so the next call loads the bundle in the new locale.
        ResourceBundle bundle = resourceTypeToBundle.get(resource);
        if (bundle == null) {
            bundle = createBundle(resource);
            resourceTypeToBundle.put(resource, bundle);
        }
        return bundle;
    }


    /**
     * return the localized file for the given file name. The localized file name is
     * <tt>basename_language.extension</tt> with the language of the current locale;
     * if no such file exists, the English file is taken.
     *
     * @param fileName the name of the resource file.
     * @return the localized resource file.
     */
    public File getResourceFile(final String fileName) {
        // For example, with language "de", a basename "help" and extension "html" become
        // help_de.html, and the fallback is help_en.html.
        final String languageCode = currentLocale.getLanguage();
        String localizedFileName = XFileUtils.basename(fileName) + "_" + languageCode +
            "." + XFileUtils.extension(fileName);
        File localizedFile = new File(resourceFolder.getAbsolutePath() + File.separator + localizedFileName);

        // if possible, return the file for the current locale
        if (!localizedFile.exists()) {
            localizedFileName = XFileUtils.basename(fileName) + "_en." + XFileUtils.extension(fileName);
            localizedFile = new File(resourceFolder.getAbsolutePath() + File.separator + localizedFileName);
        }

        if (!localizedFile.exists()) {
            Emergency.now("Unable to find localized file for '" + fileName + "'");
        }

        return localizedFile;
    }


    public Set<Locale> getSupportedLocales() {
        return supportedLocales;
    }


    /**
     * set the current locale. If there is no resource bundle for language, ENGLISH is taken.
     *
     * @param newLocale the new locale.
     */
    public void setLocale(final Locale newLocale) {
        assert newLocale != null;

        // Only the language is compared, because supportedLocales holds language-only locales. So
        // de_AT is accepted when a *_de.properties file exists, and the full locale including its
        // country is kept.
        if (!supportedLocales.contains(new Locale(newLocale.getLanguage()))) {
            LOG.warn("There is no resource bundle for language '" + newLocale.getLanguage() +
                "' in folder '" + resourceFolder.getAbsolutePath() + "'");
            currentLocale = Locale.ENGLISH;
        } else {
            currentLocale = newLocale;
        }

        // drop all bundles -> they will be reloaded in the new locale
        resourceTypeToBundle.clear();
    }


    private ResourceBundle createBundle(final Class<? extends AbstractResource> resource) {
        final URL[] urls = new URL[1];
        try {
            urls[0] = resourceFolder.toURI().toURL();
        } catch (MalformedURLException e) {
            throw Emergency.create("Unable to create URL for folder '" + resourceFolder + "'",
                e);
        }
        // The loader only sees the resource folder, so ResourceBundle reads the properties files
        // from there and not from the class path.
        final ClassLoader loader = new URLClassLoader(urls);

        // The base name is the lower-cased simple class name. For example, a class MenuResource
        // reads menuresource_<lang>.properties.
        final String baseName = resource.getSimpleName().toLowerCase();
        return ResourceBundle.getBundle(baseName, currentLocale, loader, new UTF8Control());
    }


    private Set<Locale> findSupportedLocales() {
        // Only names such as "menu_de.properties" match: lower-case letters, an underscore, two
        // lower-case letters and ".properties". The language code is the text between the first
        // '_' and the first '.', here "de".
        File[] files = resourceFolder.listFiles(file -> file.getName().matches("^[a-z]+_[a-z]{2}+\\.properties$"));

        Set<String> languageCodes = new HashSet<>();
        for (File f : files) {
            final String name = f.getName();
            languageCodes.add(name.substring(name.indexOf('_') + 1, name.indexOf('.')));
        }

        Set<Locale> locales = new LinkedHashSet<>();
        for (String languageCode : languageCodes) {
            // Each code becomes a language-only Locale, so it matches the new Locale(language)
            // lookup in setLocale.
            locales.add(new Locale(languageCode));
        }

        LOG.info("Resource folder '" + resourceFolder + "' contains files for languages '" +
            languageCodes + "'");

        return locales;
    }

    /**
     * resourceFolder must be set before build(), which installs the instance that getInstance()
     * returns.
     */
    public static final class Builder {
        private File resourceFolder;


        public void build() {
            assert resourceFolder != null;

            INSTANCE = new ResourceManager(resourceFolder);
        }


        public Builder resourceFolder(final File resourceFolder) {
            this.resourceFolder = resourceFolder;

            return this;
        }
    }
}
