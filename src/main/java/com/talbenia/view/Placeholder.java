/*
 * An empty package-private class; it declares no fields or methods.
 */
package com.talbenia.view;

class Placeholder
{
}
