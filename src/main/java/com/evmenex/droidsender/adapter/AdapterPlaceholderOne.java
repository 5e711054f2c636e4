/*
 * Declares an empty package-private final class with no members.
 */
package com.evmenex.droidsender.adapter;

final class AdapterPlaceholderOne
{
}
