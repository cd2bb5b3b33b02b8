package com.norridex.cumulus.utils;

import java.awt.Dimension;
import java.awt.Image;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Cache of resource bundles and image icons per class loader and bundle name. Strings come from
 * bundleDir + name, and icons from imagePath + the file name the bundle maps a token to. Only
 * getCacheInstance is synchronized.
 */
public class BundleCache
{
    public static final String DEFAULT_BUNDLE_NAME = "config";
    protected static final String DEFAULT_BUNDLE_DIR = "resources/bundles/";
    protected static final String DEFAULT_IMAGE_DIR = "resources/images/";
    /**
     * Empty language and country; used to reload the base bundle when a lookup fell back to an
     * unrelated locale.
     */
    private static final Locale EMPTY_LOCALE = new Locale( "", "" );

    protected String bundleDir = DEFAULT_BUNDLE_DIR;
    protected String bundleName = DEFAULT_BUNDLE_NAME;
    protected String imagePath = DEFAULT_IMAGE_DIR;
    protected Locale locale = Locale.getDefault();
    /**
     * Keyed by bundle name only and filled only for this.locale; locale-specific lookups are never
     * stored here.
     */
    protected Map<String, ResourceBundle> bundles = new HashMap<String, ResourceBundle>();
    /**
     * Holds both unscaled icons keyed by token and scaled icons keyed by the composite resize key.
     */
    protected Map<String, ImageIcon> images = new HashMap<String, ImageIcon>();

    private ClassLoader loader;

    /**
     * Values are weak, so an instance lives only while some caller holds it. After that the next
     * lookup builds a fresh one with the default image path, bundle dir and locale, and empty
     * caches.
     */
    private static Map<String, WeakReference<BundleCache>> instances = new HashMap<String, WeakReference<BundleCache>>();

    /**
     * Protected so instances come from getCacheInstance or a subclass; the loader serves both
     * bundle and image lookups.
     */
    protected BundleCache( final ClassLoader loader, final String bundleName )
    {
        this.loader = loader;
        this.bundleName = bundleName;
    }

    public static BundleCache getCacheInstance( final ClassLoader loader )
    {
        return BundleCache.getCacheInstance( loader, BundleCache.DEFAULT_BUNDLE_NAME );
    }

    /**
     * @param classLoader .
     * @param bundleName  .
     * @return The BundleClass which is used to fetch image icons and strings from the resources folder. For each class loader and bundle name combination one instance of the 
     * BundleCache is valid and will be returned by this method.
     */
    public synchronized static BundleCache getCacheInstance( final ClassLoader classLoader,
                                                                   final String bundleName )
    {
        // The key joins the loader's hashCode and the bundle name; for example, a loader hashing
        // to 1234 with "config" gives "1234:config".
        String key = BundleCache.createKey( classLoader, bundleName );
        BundleCache cache = null;
        final WeakReference<BundleCache> cacheRef = BundleCache.instances.get( key );
        if (cacheRef != null)
        {
            cache = cacheRef.get();
        }
        // Covers both an unseen key and a reference whose referent was already collected; the new
        // instance replaces the stale entry.
        if (cache == null)
        {
            cache = new BundleCache( classLoader, bundleName );
            BundleCache.instances.put( key, new WeakReference<BundleCache>( cache ) );
        }

        return cache;
    }

    private static String createKey( final ClassLoader classLoader,
                                     final String bundleName )
    {
        return classLoader.hashCode() + ":" + bundleName;
    }

    /**
     * @return The path from where the BundleCache is loading Images like PNGs or JPGs.
     */
    public String getImagePath()
    {
        return this.imagePath;
    }

    //============================================================================
    // inner functions for fetching resource bundles
    //============================================================================
    protected ResourceBundle loadResourceBundleInternal( final Locale locale,
                                                         final String name )
    {
        // A null locale means this.locale and goes through the bundles cache. A non-null locale
        // always calls ResourceBundle.getBundle and is never cached, since the cache key holds
        // only the name.
        ResourceBundle bundle;

        if (locale == null && this.bundles.containsKey( name ))
        {
            bundle = this.bundles.get( name );
        }
        else
        {
            // load resource bundle with the given locale or if the locale is null with the default locale
            bundle = ResourceBundle.getBundle( this.bundleDir + name, locale != null ? locale : this.locale, this.loader );

            // if no specific bundle was asked
            if (locale == null)
            {
                // Stored under the name alone, which is why setLocale has to clear the map.
                this.bundles.put( name, bundle );
            }
            // if the caller asked for a specific bundle we cannot cache it so we always
            // reload it
            else
            {
                // if the returned bundle doesn't has the same locale we reload the default one
                // and return it. We cannot cache caller-specific bundles!
                final Locale bundleLocale = bundle.getLocale();
                // getBundle may fall back to a parent locale or to the JVM default locale's
                // bundle. A parent of the same language is kept; anything else is swapped for the
                // base bundle.
                if (!bundleLocale.equals( locale ))
                {
                    // For example, asking for de_CH and getting de keeps it (same language, empty
                    // country). Asking for fr and getting en reloads the base bundle, and so does
                    // asking for de_CH and getting de_DE.
                    if (!locale.getLanguage().equals( bundleLocale.getLanguage() )
                            || (!"".equals( bundleLocale.getCountry() ) && !locale.getCountry().equals( bundleLocale.getCountry() )))
                    {
                        // The empty locale asks for the bundle without language or country suffix.
                        bundle = ResourceBundle.getBundle( this.bundleDir + name, BundleCache.EMPTY_LOCALE, this.loader );
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Returns the String with the given token from the resource bundle with the given name. This method looks up the active resource bundle from which to get the value. If an 
     * entry with the given token was found, this method formats it with the provided args, if any. The formatted String is returned as the result.
     * This method format the string with the arguments using {@link MessageFormat#format(String, Object[])} method. This method throws a 
     * {@link MissingResourceException} if it is not able to find the requested token in the bundle
     * If there is no active resource bundle with that name or there is no string with the given token, this method throws a MissingResourceException.
     *
     * @param token Token to retrieve a string from the bundle
     * @return the string from the bundle with the given token formatted with the given args.
     * @throws MissingResourceException if the token is not available in the given resource bundle
     * @see #getStringFromBundle(String, Object[])
     */
    public String getStringFromBundle( final String token )
    {
        // Resolves to the (String, boolean) overload, not a varargs one, so the text is returned
        // without formatting and a missing token throws.
        return getStringFromBundle( token, false );
    }

    /**
     * Returns the String with the given token from the resource bundle with the given name. This method looks up the active resource bundle from which to get the value. If an 
     * entry with the given token was found, this method formats it with the provided args, if any. The formatted String is returned as the result.
     * This method format the string with the arguments using {@link MessageFormat#format(String, Object[])} method.
     * If there is no active resource bundle with that name or there is no string with the given token, this method throws a MissingResourceException.
     *
     * @param locale locale to use for finding token in the given bundle
     * @param token  Token to retrieve a string from the bundle
     * @return the string from the bundle with the given token formatted with the given args.
     * @throws MissingResourceException if the token is not available in the given resource bundle
     * @see #getStringFromBundle(String, Object[])
     */
    public String getStringFromBundle( final Locale locale, final String token )
    {
        // Resolves to the four-argument varargs overload with an empty args array, so no
        // formatting is applied.
        return getStringFromBundle( locale, token, false );
    }

    /**
     * Returns the String with the given token from the resource bundle with the given name. This method looks up the active resource bundle from which to get the value. If an 
     * entry with the given token was found, this method formats it with the provided args, if any. The formatted String is returned as the result.
     * This method format the string with the arguments using {@link MessageFormat#format(String, Object[])} method. If the requested token is not available and the second 
     * parameter told to ignore the missing resource this method will return null for the string value.
     * If there is no active resource bundle with that name or there is no string with the given token, this method throws a MissingResourceException if the 
     * ignoreMissingResource flag is set to false. If the parameter is set to true null is returned as the method result.
     *
     * @param token                 Token to retrieve a string from the bundle
     * @param ignoreMissingResource flag which determines the method to throw an exception or to return null if the requested token is missing in the resource bundle
     * @return the string from the bundle with the given token formatted with the given args or null if the token is missing and the ignoreMissingResource flag is set to true
     * @throws MissingResourceException if the token is not available in the given resource bundle and the second parameter is set to false
     * @see #getStringFromBundle(String, Object[])
     */
    public String getStringFromBundle( final String token, final boolean ignoreMissingResource )
    {
        // A null locale selects this.locale and the cached bundle.
        return getStringFromBundleInternal( null, token, this.bundleName, ignoreMissingResource );
    }

    /**
     * Returns the String with the given token from the resource bundle with the given name. This method looks up the active resource bundle from which to get the value. If an 
     * entry with the given token was found, this method formats it with the provided args, if any. The formatted String is returned as the result.
     * This method format the string with the arguments using {@link MessageFormat#format(String, Object[])} method. If the requested token is not available and the second 
     * parameter told to ignore the missing resource this method will return null for the string value.
     * If there is no active resource bundle with that name or there is no string with the given token, this method throws a MissingResourceException if the 
     * ignoreMissingResource flag is set to false. If the parameter is set to true null is returned as the method result.
     *
     * @param token                 Token to retrieve a string from the bundle
     * @param ignoreMissingResource flag which determines the method to throw an exception or to return null if the requested token is missing in the resource bundle
     * @param args                  Arguments to format the string with
     * @return the string from the bundle with the given token formatted with the given args or null if the token is missing and the ignoreMissingResource flag is set to true
     * @throws MissingResourceException if the token is not available in the given resource bundle and the second parameter is set to false
     * @see #getStringFromBundle(String, Object[])
     */
    public String getStringFromBundle( final String token, final boolean ignoreMissingResource,
                                       final Object... args )
    {
        // Delegates with a null locale, i.e. this.locale and the cached bundle.
        return getStringFromBundle( null, token, ignoreMissingResource, args );
    }

    /**
     * Returns the String with the given token from the resource bundle with the given name. This method looks up the active resource bundle from which to get the value. If an 
     * entry with the given token was found, this method formats it with the provided args, if any. The formatted String is returned as the result.
     * This method format the string with the arguments using {@link MessageFormat#format(String, Object[])} method. If the requested token is not available and the second 
     * parameter told to ignore the missing resource this method will return null for the string value.
     * If there is no active resource bundle with that name or there is no string with the given token, this method throws a MissingResourceException if the 
     * ignoreMissingResource flag is set to false. If the parameter is set to true null is returned as the method result.
     *
     * @param locale                locale to use for finding token in the given bundle
     * @param token                 Token to retrieve a string from the bundle
     * @param ignoreMissingResource flag which determines the method to throw an exception or to return null if the requested token is missing in the resource bundle
     * @param args                  Arguments to format the string with
     * @return the string from the bundle with the given token formatted with the given args or null if the token is missing and the ignoreMissingResource flag is set to true
     * @throws MissingResourceException if the token is not available in the given resource bundle and the second parameter is set to false
     * @see #getStringFromBundle(String, Object[])
     */
    public String getStringFromBundle( final Locale locale, final String token,
                                       final boolean ignoreMissingResource,
                                       final Object... args )
    {
        String value = getStringFromBundleInternal( locale, token, this.bundleName,
                                                    ignoreMissingResource );
        // MessageFormat runs only when args are given and Str.isEmpty does not reject the value.
        // So quotes and braces stay literal without args, while with args a stored "Don't" loses
        // its apostrophe and "{0} items" with 3 gives "3 items".
        if (!Str.isEmpty( value ) && args.length > 0)
        {
            value = MessageFormat.format( value, args );
        }
        return value;
    }

    /**
     * Returns the String with the given token from the resource bundle with the given name. This method looks up the active resource bundle from which to get the value. If an 
     * entry with the given token was found, this method formats it with the provided args, if any. The formatted String is returned as the result.
     * This method format the string with the arguments using {@link MessageFormat#format(String, Object[])} method.
     * If there is no active resource bundle with that name or there is no string with the given token, this method throws a MissingResourceException.
     *
     * @param token Token to retrieve a string from the bundle
     * @param args  Arguments to format the string with
     * @return the string from the bundle with the given token formatted with the given args
     * @throws MissingResourceException if the token is not available in the given resource bundle
     */
    public String getStringFromBundle( final String token, final Object... args )
    {
        // A call like getStringFromBundle("x", true) binds to the (String, boolean) overload, so a
        // lone boolean is always taken as ignoreMissingResource, never as a format argument.
        return getStringFromBundle( token, false, args );
    }

    /**
     * Only a MissingResourceException from getString becomes null. A bundle that cannot be found
     * at all still throws from loadResourceBundleInternal even when ignoreMissingResource is true.
     */
    protected String getStringFromBundleInternal( final Locale locale, final String token,
                                                  final String name, final boolean ignoreMissingResource )
    {
        final ResourceBundle bundle = loadResourceBundleInternal( locale, name );
        if (ignoreMissingResource)
        {
            try
            {
                return bundle.getString( token );
            }
            catch (final MissingResourceException e)
            {
                return null;
            }
        }
        else
        {
            return bundle.getString( token );
        }
    }

    /**
     * Returns the ImageIcon with the given token from the resource bundle.This method looks up the active resource bundle from which to get the value. If an entry with the 
     * given token was found, this method loads it based on file system path built using {@link #getImagePath()} method. If there is no active resource bundle with that name 
     * or there is no icon with the given token, this method throws a MissingResourceException.
     *
     * @param token token for which the Imageicon is associated
     * @return An ImageIcon object with the given token
     * @throws MissingResourceException if the token is not available in the given resource bundle
     */
    public ImageIcon getImageIconFromBundle( final String token )
    {
        return getImageIconFromBundleInternal( token );
    }

    /**
     * Returns the ImageIcon with the given token from the resource bundle. This method looks up the active resource bundle from which to get the value. If an entry with the 
     * given token was found, this method loads it based on file system path built using getImagePath method. This method also resize the icon to the dimension passed using 
     * {@link ImageIcon} default size of 2.
     * If there is no active resource bundle with that name or there is no icon with the given token, this method throws a MissingResourceException.
     *
     * @param token        token for which the Imageicon is associated
     * @param renderedSize Dimension for scalling the ImageIcon
     * @return A scaled ImageIcon object with the given token
     * @throws MissingResourceException if the token is not available in the given resource bundle
     */
    public ImageIcon getImageIconFromBundle( final String token, final Dimension renderedSize )
    {
        // Uses Image.SCALE_FAST as the scaling hint.
        return getImageIconFromBundle( token, renderedSize, Image.SCALE_FAST );
    }

    /**
     * Returns the ImageIcon with the given token from the resource bundle. This method looks up the active resource bundle from which to get the value. If an entry with the 
     * given token was found, this method loads it based on file system path built using getImagePath method. This method also resize the icon to the dimension passed using 
     * {@link ImageIcon} default size of 2.
     * If there is no active resource bundle with that name or there is no icon with the given token, this method throws a MissingResourceException.
     *
     * @param token        token for which the Imageicon is associated
     * @param renderedSize Dimension for scalling the ImageIcon
     * @param hintsFlags   see {@link java.awt.Image#getScaledInstance} for more info on hints flag allowd
     * @return A scaled ImageIcon object with the given token
     * @throws MissingResourceException if the token is not available in the given resource bundle
     */
    public ImageIcon getImageIconFromBundle( final String token, final Dimension renderedSize, final int hintsFlags )
    {
        // renderedSize must be non-null; only its width and height are read.
        return getImageIconFromBundle( token, renderedSize.width, renderedSize.height, hintsFlags );
    }

    /**
     * Returns the ImageIcon with the given token from the resource bundle. This method looks up the active resource bundle from which to get the value. If an entry with the 
     * given token was found, this method loads it based on file system path built using getImagePath method. This method also resize the icon to the dimension passed using 
     * {@link ImageIcon} default size of 2.
     * If there is no active resource bundle with that name or there is no icon with the given token, this method throws a MissingResourceException.
     *
     * @param token       token for which the Imageicon is associated
     * @param width       dimension of with to scale the ImageIcon
     * @param height      dimension of height to scale the ImageIcon
     * @param scaleHint   see {@link java.awt.Image#getScaledInstance} for more info on hints flag allowd
     * @return A scaled ImageIcon object with the provided parameter and associated with the given token
     * @throws MissingResourceException if the token is not available in the given resource bundle
     */
    public ImageIcon getImageIconFromBundle( final String token, final int width, final int height, final int scaleHint )
    {
        // A fixed separator string keeps resize keys apart from plain token keys in the shared
        // images map. For example, token "logo" at 16x16 gives "logo" + separator + "16_16_" +
        // hint, so each size and hint combination is scaled once and then cached.
        final String resizeKey = token + "{fb53d8e4-b8dc-4cb0-adc0-48207dedf9e3}" + width + "_" + height + "_" + scaleHint;
        ImageIcon imageIcon = this.images.get( resizeKey );
        if (imageIcon == null)
        {
            // Goes through the unscaled cache, so the source icon is loaded once per token
            // whatever sizes are requested.
            imageIcon = getImageIconFromBundleInternal( token );
            if (imageIcon != null)
            {
                final Image img = imageIcon.getImage();
                // getScaledInstance treats a negative width or height as "keep aspect ratio"; for
                // example, width 32 and height -1 on a 64x48 image give 32x24.
                final Image newImg = img.getScaledInstance( width, height, scaleHint );
                imageIcon = new ImageIcon( newImg );
                this.images.put( resizeKey, imageIcon );
            }
        }
        return imageIcon;
    }

    /**
     * A missing token throws MissingResourceException because false is passed for
     * ignoreMissingResource. The icon stays cached by token for the life of the instance, whatever
     * setImagePath or setLocale do later.
     */
    protected ImageIcon getImageIconFromBundleInternal( final String token )
    {
        ImageIcon imageIcon = this.images.get( token );

        if (imageIcon == null)
        {
            // The image icon name can be stored in a special config resource bundle
            //     cb5f1990-bf06-4ad3-9592-d763b2c1887e = CS_Back.png
            // therefore we fetch the icons name by this token
            final String imageFile = getStringFromBundleInternal( null, token,
                                                                  this.bundleName, false );
            // and load this icon using the class loader. We assume that the icons is in the
            // resources folder for the application
            final URL resUrl = this.loader.getResource( getImagePath() + imageFile );
            if (resUrl == null)
            {
                throw new MissingResourceException( "Image not found: " + getImagePath() + imageFile,
                                                    BundleCache.class.getName(), token );
            }
            // resUrl was built by plain concatenation, so imagePath needs a trailing slash, as in
            // "resources/images/" + "icon.png"; ClassLoader resource names take no leading slash.
            imageIcon = new ImageIcon( resUrl );
            // Now we cache it
            this.images.put( token, imageIcon );
        }
        return imageIcon;
    }

    /**
     * Sets the path for loading image icons. The default path is DEFAULT_IMAGE_DIR in the classpath target.
     *
     * @param imagePath the string object representing the path where the images are located
     */
    public void setImagePath( final String imagePath )
    {
        // Affects only icons not yet cached; tokens already loaded keep their earlier file.
        this.imagePath = imagePath;
    }

    /**
     * Sets the bundleName which will be used to get Strings and images.
     *
     * @param bundleName String Object that represents the name of the resource bundle
     */
    public void setBundleName( final String bundleName )
    {
        // Later lookups use the new name; bundles cached under the old name remain in the map.
        this.bundleName = bundleName;
    }

    /**
     * @param bundleDir The path for the resoure bundles
     */
    public void setBundleDir( final String bundleDir )
    {
        this.bundleDir = bundleDir;
        this.bundles.clear();
    }

    /**
     * Sets the locale in which this class loads the string from bundle This method flush the cache.
     *
     * @param locale the locale object that would set in the caache.
     */
    public void setLocale( final Locale locale )
    {
        // Clearing is required because cached bundles are keyed by name only. Icons in images are
        // not cleared.
        this.locale = locale;
        this.bundles.clear();
    }

}
