/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.norridex.cumulus;

class Catalog$1
{
}
