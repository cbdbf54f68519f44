/*
 * Declares an empty final session factory type with no members.
 */
package com.velnodex.admanagement;

public final class SessionFactory
{
}
