/*
 * Represents one parsed XML element with its text, attributes and child elements, and renders it
 * back as indented markup. toString writes a self-closing tag when there is neither text nor
 * children, and an inline closing tag when there is only text. Otherwise it puts each child on its
 * own indented line and the closing tag on a new line.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.CustomStringBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class XmlNode
{
    public String text;
    public final ArrayList<XmlNode> children;
    public final HashMap attributes;
    public final String tagName;

    public XmlNode(String tag, HashMap attr)
    {
        super();

        text = "";
        children = new ArrayList();
        tagName = tag;
        // The attribute map is copied, so later changes to the caller's map do not reach this
        // node.
        attributes = new HashMap(attr);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder("<");
        builder.append(tagName);

        for (final Iterator it = attributes.entrySet().iterator(); it.hasNext();)
        {
            final Map.Entry entry = (Map.Entry) it.next();
            // Keys and values are cast to String, so any other type throws ClassCastException;
            // attribute order follows HashMap iteration, not insertion order.
            final Object[] item = {(String) entry.getKey(), (String) entry.getValue()};
            builder.append(String.format(" %s=\"%s\"", item));
        }

        ArrayList nodes = children;
        if( nodes.isEmpty() && text.equals("") )
        {
            builder.append("/>");
        }
        else
        {
            builder.append(">");

            if (!text.equals(""))
            {
                builder.append(text);
            }

            for(final Iterator iterator = nodes.iterator(); iterator.hasNext(); ) {
                // Each child renders itself recursively and goes to CustomStringBuilder.indent
                // with a leading newline.
                builder.append(CustomStringBuilder.indent("\n" + ((XmlNode) iterator.next())));
            }

            if( !text.equals("") && nodes.isEmpty() )
            {
                builder.append("</");
                builder.append(tagName);
                builder.append('>');
            }
            else
            {
                String str = "\n" + "</" + tagName + '>';
                final String concat;
                if( (concat = str) == null )
                {
                    str = "null";
                }
                else
                {
                    str = "" + concat.toString().replace("\n" + "    ", "\n");
                }
                builder.append(str);
            }
        }
        return builder.toString();
    }
}
