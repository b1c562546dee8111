/*
 * Declares an empty public class with no fields or methods.
 */
package com.talbenia.data;

public class TalbeniaData {
}
