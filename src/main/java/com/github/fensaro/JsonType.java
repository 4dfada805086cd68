/*
 * The three kinds that type() reports for any element.
 */
package com.github.fensaro;

public enum JsonType
{
   OBJECT, ARRAY, PRIMITIVE
}
