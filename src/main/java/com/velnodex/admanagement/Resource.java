package com.velnodex.admanagement;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <h1>Brief</h1> The Class Resource represents a creative resource.
 *
 */
public final class Resource implements XmlValidation
{

    /**
     * {@link Resource}'s type.
     */
    public final ResourceType type;

    /**
     * the value for this {@link Resource}
     */
    public final String value;

    /**
     * the mimeType for this {@link Resource}
     */
    public final String mimeType;

    /**
     * A cache of the resource bytes.
     */
    public byte[] bytes = null;

    /**
     * Only the HTML constructor can set this flag. STATIC and IFRAME resources are always
     * unencoded.
     */
    public final boolean encoded;

    public enum ResourceType
    {

        /**
         * Static resource type.
         */
        STATIC,

        /**
         * HTML resource type.
         */
        HTML,

        /**
         * IFRAME resource type.
         */
        IFRAME,

        /**
         * Unknown resource type.
         */
        UNKNOWN
    }

    /**
     * Creates a new {@link ResourceType#STATIC} {@link Resource}.
     *
     * @param url
     *            a URL
     * @param mimeType
     *            the mime type associated with the {@link Resource}.
     */
    public Resource(final String url, final String mimeType)
    {
        // For STATIC, validity depends only on the mime type. The URL itself is never checked.
        this.value = url;
        this.mimeType = mimeType;
        this.type = ResourceType.STATIC;
        this.encoded = false;
    }

    /**
     * Creates a new {@link ResourceType#HTML} {@link Resource}.
     *
     * @param value
     *            the value to be used for this {@link ResourceType#HTML}
     * @param encoded
     *            is the resource encoded
     */
    public Resource(final String value, boolean encoded)
    {
        this.value = value;
        this.mimeType = null;
        this.type = ResourceType.HTML;
        this.encoded = encoded;
    }

    /**
     * Creates an {@link ResourceType#IFRAME} {@link Resource}.
     *
     * @param url
     *            a URL
     */
    public Resource(final String url)
    {
        this.value = url;
        this.mimeType = null;
        this.type = ResourceType.IFRAME;
        this.encoded = false;
    }


    /**
     * Checks that the resource holds a usable value for its type.
     */
    public boolean isValid()
    {
        boolean isValid = false;
        // STATIC needs a non-empty mime type, HTML a non-empty value, and IFRAME a value that
        // parses as a URL. UNKNOWN is never valid, and no constructor here produces it.
        switch (type)
        {
            case STATIC:
                if (!TextUtils.isEmpty(mimeType))
                {
                    isValid = true;
                }
                break;
            case HTML:
                isValid = !TextUtils.isEmpty(value);
                break;
            case IFRAME:
                try
                {
                    // Parsing checks syntax and a known protocol only; no connection is opened.
                    new URL(value);
                    isValid = true;
                }
                catch (final MalformedURLException e1)
                {
                }
                break;
            case UNKNOWN:
                isValid = false;
                break;
        }
        return isValid;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        switch (type)
        {
            case STATIC:
                sb.append("\nStatic resource ("+mimeType+"): "+value);
                break;
            case HTML:
                sb.append("\nHTML resource (")
                        .append(encoded ? "encoded): " : "unencoded): ");

                try
                {
                    // Indent nested tags; fall back to the raw value if the markup is unbalanced
                    StringBuilder tagWrap = new StringBuilder();
                    // A closing tag lowers depth before indenting, and an opening tag raises it
                    // afterwards. A new line with 4 spaces per level is added only when "<" starts
                    // the text or directly follows ">". For example, "<p><b>x</b></p>" becomes
                    // "\n<p>\n    <b>x</b>\n</p>".
                    final int length = value.length();
                    int i = 0, tabs = 0;
                    char curr, prev = '\0';
                    while (i < length)
                    {
                        curr = value.charAt(i);
                        if (curr == '<')
                        {
                            // Throws when "<" is the last character. The catch below then prints
                            // the raw value.
                            final char next = value.charAt(i + 1);
                            if (next == '/')
                            {
                                --tabs;
                            }
                            StringBuilder builder = new StringBuilder();
                            builder.append(tagWrap.toString());
                            if (prev == '\0' || prev == '>')
                            {
                                builder.append("\n");
                                for (int k = 0; k < (tabs*4); k++)
                                {
                                    builder.append(' ');
                                }
                            }
                            // "<!" comments and declarations do not raise the depth.
                            if (next != '/' && next != '!')
                            {
                                ++tabs;
                            }
                            tagWrap = builder;
                        }

                        tagWrap.append(curr);
                        ++i;
                        prev = curr;
                    }

                    // Zero depth means the tags balanced. A self-closing tag such as "<br/>"
                    // counts as opening, leaves depth above zero, and falls back to the raw value.
                    // The break skips the raw append below.
                    if (tabs == 0)
                    {
                        sb.append(tagWrap.toString());
                        break;
                    }
                    sb.append(value);
                }
                catch (Exception e)
                {
                    // Also reached when the value is null, since value.length() throws.
                    sb.append(value);
                }
                break;
            case IFRAME:
                sb.append("\niFrame resource: "+value);
                break;
            case UNKNOWN:
                // An UNKNOWN resource prints as an empty string.
                break;
        }
        return sb.toString();
    }

}
