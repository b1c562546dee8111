/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talbenia.data.adapter;

class UnusedHolder {
}
